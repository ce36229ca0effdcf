/*
 * Collects the optional items that follow a chapter's text and, on rebuildItems, hands them to the
 * host in a fixed order: pay, end marker, author word, author tags, shop, then advertisement. The
 * setters only store state; the host sees nothing until rebuildItems runs. The same items list is
 * cleared and refilled on each rebuild and passed to the host every time.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.advertise.AdvertiseRequester;
import com.tormelin.changdulib.chapter.ChapterData;
import com.tormelin.changdulib.readfile.item.ChapterTailItem;
import com.tormelin.common.CurlUtil;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理章尾一些item可用性的管理
 *
 */
public class ChapterEndItemBuilder {
	private ChapterTailItem endMarker;
	private ChapterTailItem payItem; //付费信息
	private ChapterTailItem authorWordItem;
	private ChapterTailItem shopItem;
	private ChapterTailItem advertiseItem;
	
	private boolean showEndMarker;
	private List<ChapterTailItem> authorTagItems = new ArrayList<ChapterTailItem>();

	List<ChapterTailItem> items = new ArrayList<ChapterTailItem>();
	private ChapterItem host;
	
	public ChapterEndItemBuilder(ChapterItem host) {
		this.host = host;
	}
	
	
	public void addPayItem() {
		// No method here clears payItem, so once added it stays in every later rebuild.
		payItem = new ChapterTailItem(4, "--PAY--", null);
	}
	
	public void setShopItem(ProtocolData.Response_30010_ShopGoodsInfo shopGoods) {
		// Passing null removes the shop item at the next rebuild.
		shopItem = shopGoods == null ? null : new ChapterTailItem(6, "--SHOP--", shopGoods);
	}
	
	/**
	 * Replaces the author item and the whole tag list; a null tags argument leaves no tags. The
	 * method always returns true.
	 */
	public boolean setAuthorItems(ChapterData.AuthorInfo authorInfo, List<ChapterData.AuthorTag> tags) {
		authorWordItem = authorInfo == null ? null : new ChapterTailItem(0, "AUTHOR_WORD", authorInfo);
		authorTagItems.clear();
		if(tags != null) {
			for(ChapterData.AuthorTag authorTag : tags) {
				ChapterTailItem item = new ChapterTailItem(1, authorTag.name, authorTag);
				authorTagItems.add(item);
			}
		}
		return true;
	}
	
    /**
     * The marker is created lazily and only once; the flag alone decides whether rebuildItems
     * includes it.
     */
    public void setShowEndMarker(boolean show) {
    	this.showEndMarker = show;
    	if(endMarker == null) {
    		endMarker = new ChapterTailItem(3, "\u3002", null);
    	}
    }

    /**
     * 设置正文的最下面的广告
     */
    public void setAdvertiseItems(List<AdvertiseRequester.AdUnit> adverts) {
        // A null or empty list clears any earlier advertisement.
        advertiseItem = null;
        if (adverts != null && adverts.size() > 0) {
            advertiseItem = new ChapterTailItem(7, "--ADVERTISE--", adverts);
        }
    }
	
	public void rebuildItems() {
		items.clear();
		if(payItem != null) {
			items.add(payItem);
		}
		if(showEndMarker && endMarker != null) {
			items.add(endMarker);
		}
		if(authorWordItem != null) {
			items.add(authorWordItem);
		}
		if(authorTagItems != null) {
			items.addAll(authorTagItems);
		}
		// CurlUtil.isShopHidden is checked at rebuild time, so a shop item that is set can still
		// be left out.
		if (shopItem != null&&!CurlUtil.isShopHidden()) {
			items.add(shopItem);
		}
        if (advertiseItem != null) {
            items.add(advertiseItem);
        }
		// The host receives this same list instance, which the next rebuild clears and refills.
		host.setItems(items);
	}
}
