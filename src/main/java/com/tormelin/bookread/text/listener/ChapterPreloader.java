/*
 * Keeps ChapterItem loaders prepared ahead of reading, keyed by ChapterInfo, and hands each one
 * out once. track stores a loader and schedules its release after TIMEOUT_MS. obtain removes the
 * loader, which cancels that release, and reuses it only while its file still exists; otherwise it
 * builds a new item. Both paths fill the item's chapter-end entries through prepareEndItems. The
 * map is touched from the handler's thread and from worker threads, so every access in this class
 * locks on the map itself.
 */
package com.tormelin.bookread.text.listener;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;

import com.tormelin.AppConfig2;
import com.tormelin.R;
import com.tormelin.bookread.text.readfile.ChapterEndItemBuilder;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.bookread.text.readfile.ChapterItem;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class ChapterPreloader {
    /**
     * A tracked loader that is not obtained within 15 seconds is removed and closed by
     * timeoutHandler.
     */
    private static final long TIMEOUT_MS = 15000;
    private static final int MSG_REMOVE_CHAPTER = 33;
    
    /**
     * Owns each loader until obtain or the timeout removes it; whoever removes an entry must then
     * use or close it.
     */
    public Map<ChapterInfo, ChapterItem> loadedChapters = new HashMap<ChapterInfo, ChapterItem>();
    public Map<ChapterInfo, Integer> chapterPositions = new HashMap<ChapterInfo, Integer>();
    
    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that creates
     * this preloader; the timeout removal happens there.
     */
    Handler timeoutHandler = new Handler() {
        public void handleMessage(final Message msg) {
            int msgId = msg.what;

            if (msgId == MSG_REMOVE_CHAPTER) {
                Object item = msg.obj;
                ChapterItem loader;
                synchronized (loadedChapters) {
                    loader = loadedChapters.remove(item);
                }
                closeLoader(loader);
            }
        }
    };

    /**
     * Accepts null because the timeout can fire after obtain has already taken the entry.
     */
    private void closeLoader(final ChapterItem loader) {
        if (loader == null)
            return;

        loader.close();
    }
    
    /**
     * A chapter with pay or hint content gets only the pay entry; other chapters get end marker,
     * author, shop and advert entries. Any exception is printed and swallowed, and that also skips
     * rebuildItems.
     */
    private void prepareEndItems(ChapterInfo chapter, ChapterItem item) {
    	try {
    		ChapterEndItemBuilder endItemBuilder = item.getCommentHolder();
    		
            if (chapter.hasPayOrHint()) {
            	endItemBuilder.addPayItem();
            } else {
                // Example: with praiseDisplayMode 3, chapters 0, 3 and 6 of a book that has a
                // bookId and no .epub path show the marker when the product flag below is false;
                // mode 0 turns the marker off.
                boolean isShowPraise = AppConfig2.praiseDisplayMode > 0 &&
                        !TextUtils.isEmpty(chapter.bookId) &&
                        !chapter.filePath.toLowerCase().contains(".epub") &&
                        chapter.chapterIndex % AppConfig2.praiseDisplayMode == 0;
                
                endItemBuilder.setShowEndMarker(!ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product) & isShowPraise);
                
                // Author entries are set when author info exists, or, without it, when at least
                // one tag exists.
                if (chapter.authorInfo != null) {
                	endItemBuilder.setAuthorItems(chapter.authorInfo, chapter.authorTags);
                } else if (chapter.authorTags != null && chapter.authorTags.size() > 0) {
                	endItemBuilder.setAuthorItems(chapter.authorInfo, chapter.authorTags);
                }
                
            	ProtocolData.Response_30010_ShopGoodsInfo shopGoods = chapter.shopGoods;
                if (shopGoods != null && shopGoods.isShow) {
                	// 读书界面，章节底部显示商品
                	endItemBuilder.setShopItem(shopGoods);
                }
                
				endItemBuilder.setAdvertiseItems(chapter.adverts);
            }
    		
            endItemBuilder.rebuildItems();

		} catch (Exception e) {
			e.printStackTrace();
		}
		
    }
    
    public void track(ChapterInfo chapter, ChapterItem chapterLoader) {
        synchronized (loadedChapters) {
        	loadedChapters.put(chapter, chapterLoader);
        }

        // removeMessages matches the message object by identity, so this cancels only the earlier
        // timeout for this same ChapterInfo instance.
        timeoutHandler.removeMessages(MSG_REMOVE_CHAPTER, chapter);
        // release the loader if it is not obtained in time
        Message msg = timeoutHandler.obtainMessage();
        msg.what = MSG_REMOVE_CHAPTER;
        msg.obj = chapter;
        timeoutHandler.sendMessageDelayed(msg, TIMEOUT_MS);
    }

    /**
     * Every pending timeout is cancelled first so none fires on a loader being closed here.
     */
    public void cancelAll() {
        timeoutHandler.removeMessages(MSG_REMOVE_CHAPTER);

        // release all cached loaders
        synchronized (loadedChapters) {
            Collection<ChapterItem> loaders = loadedChapters.values();
            for (ChapterItem chapterLoader : loaders) {
                closeLoader(chapterLoader);
            }
            loadedChapters.clear();
        }
    }

    /**
     * 从预加载的集合中取出chapter对应的ChapterItem，文件不可用时重新创建
     * 
     * @param chapter
     * @return
     */
    @WorkerThread
    public ChapterItem obtain(ChapterInfo chapter) {
        // Cancelled before the removal so the timeout cannot close the loader this call hands out.
        timeoutHandler.removeMessages(MSG_REMOVE_CHAPTER, chapter);

        // get the preloader from the list
        ChapterItem loader = null;
        synchronized (loadedChapters) {
            // Removal passes ownership to the caller; a later obtain for the same chapter builds a
            // new item.
            loader = loadedChapters.remove(chapter);
        }

        if (loader != null) {
            ChapterItem item = loader;
            
            // 校验文件地址
            String filePath = item.getFilePath();
            if (!StringUtil.isEmpty(filePath)) {
                File curd = new File(filePath);

                // 校验文件存在
                if (curd.exists()) {
                	// A reused item keeps its end entries unless newer response data arrived for
                	// the chapter.
                	if (chapter.newResponseUpdate) {
						prepareEndItems(chapter, item);
						chapter.newResponseUpdate = false;
                	}
                	
                    return item;
                }
            }

            // release ChapterItem
            item.close();
        }

        // Reached with no stored loader, or after a stored one was closed because its path was
        // empty or its file was gone.
        ChapterItem item = new ChapterItem(chapter, 0L);
        
        prepareEndItems(chapter, item);

        chapter.newResponseUpdate = false;
        return item;
    }
}
