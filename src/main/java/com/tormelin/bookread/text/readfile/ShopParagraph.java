/*
 * Shows the shop goods at a chapter's end as a ViewPage backed by an inflated ShopDataParaView.
 * bindView gives that view the page width, the goods data and this paragraph.
 */
package com.tormelin.bookread.text.readfile;

import android.content.Context;
import android.view.LayoutInflater;

import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.bookread.text.textpanel.AbstractTextTypesetter;
import com.tormelin.netprotocol.ProtocolData;

public class ShopParagraph extends ViewPage<ShopDataParaView>  {

    private static boolean DEBUG_SHOP_ENABLED = AppConfig.debugLog;

    private ProtocolData.Response_30010_ShopGoodsInfo shopGoods = null;

    public ShopParagraph(Context context, StringBuffer text, ProtocolData.Response_30010_ShopGoodsInfo shopGoods, AbstractTextTypesetter typesetter) {
        super(context, text, typesetter.getWidth());
         this.shopGoods = shopGoods;
    }

	@Override
	void bindView(ShopDataParaView view) {
		 view.bindGoodsInfo(getViewWidth(), shopGoods, this);
	}

	@Override
	ShopDataParaView createView(Context context) {
		// The view is inflated without a parent; the cast requires the layout's root element to be
		// a ShopDataParaView.
		return (ShopDataParaView)LayoutInflater.from(context).inflate(R.layout.chapter_end_shop_active, null);
	}
	
	/**
	 * The copy shares the same goods object as the source.
	 */
	public ShopParagraph(ShopParagraph source) {
		super(source);
		this.shopGoods = source.shopGoods;
	}
	
}
