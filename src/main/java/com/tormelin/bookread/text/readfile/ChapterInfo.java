/*
 * Holds one chapter's reading state, filled in at construction by probing the chapter file path:
 * its name, size, and whether a preview (pay) file or hint file sits alongside it. hasEnoughMoney
 * starts true, becomes false when a preview file exists, and is then overwritten by the money flag
 * parsed from a hint file when one is present. Each probe catches its own failure and keeps the
 * defaults. Paragraph comments, favorites, ads and author details are attached by other code
 * through the public fields and methods.
 */
package com.tormelin.bookread.text.readfile;

import com.tormelin.advertise.AdvertiseRequester;
import com.tormelin.bookread.text.ChapterFiles;
import com.tormelin.changdulib.chapter.ChapterData;
import com.tormelin.changdulib.chapter.ChapterSource;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.favorite.model.ChapterRange;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 阅读中一章的信息
 */
public class ChapterInfo implements Serializable {
    private String chapterId;


    public ChapterInfo(String filePath, String bookId, String bookName, String chapterUrl, int chapterIndex, String chapterName, String postionSign) {
        this.filePath = filePath;
        this.bookId = bookId;
        this.bookName = bookName;
        this.chapterUrl = chapterUrl;
        this.chapterIndex = chapterIndex;
        this.extraInfo = postionSign;

        // Without a name, it takes the last path segment without its extension, so
        // "/books/12/Chapter 3.txt" gives "Chapter 3". If the last dot comes before the last
        // slash, substring throws and chapterName stays null.
        if (StringUtil.isEmpty(chapterName)) {
            try {
                // 分割路径获取章节名
                int startIndex = filePath.lastIndexOf('/') + 1;
                int endIndex = filePath.lastIndexOf(".");
                String temValue = filePath.substring(startIndex, endIndex == -1 ? filePath.length() : endIndex).trim();
                this.chapterName = AppUtils.trimLeadingSpace4(temValue);
            } catch (Throwable e) {
            }
        } else {
            this.chapterName = AppUtils.trimLeadingSpace4(chapterName);
        }
        
        // Set before the probes below, because each probe can lower or replace this value.
        hasEnoughMoney = true;//默认余额是足够的
        //文件大小
        try {
        	// A missing file gives a length of 0. Positions in an HTML chapter run over its text
        	// (ChapterSource reads it as UTF-16LE), so its size is that text's, not the file's.
        	this.fileSize = ChapterSource.HTML_NAME.matcher(filePath).matches() ? new ChapterSource(filePath, 0).getSize() : new File(filePath).length();
        } catch (Throwable e) {
        }
        //是否有付费信息
        try {
        	// A preview file marks the chapter as paid content and sets money to not enough,
        	// unless a hint file overrides that next.
        	File file = new File(ChapterFiles.getPreviewPathForTxt(filePath));
        	hasPayInfo = file.exists();
        	if(hasPayInfo) {
        		hasEnoughMoney = false;
        	}
        } catch (Throwable e) {
        }
        //是否有提示信息
        try {
        	String hintPath = ChapterFiles.getFullPathForTxt(filePath);
        	File file = new File(hintPath);
        	hasHintInfo = file.exists();
        	// If parsing the hint throws, hasHintInfo is already true but hasEnoughMoney keeps the
        	// value from the earlier steps.
        	if(hasHintInfo) {
        		byte[] buffer = StreamUtil.readBytes(hintPath);
                ProtocolData.Action_20018_Response response;
                response = ProtocolData.getInstance().new Action_20018_Response(buffer);
                hasEnoughMoney = response.isMoneyEnough;
        	}
        } catch (Throwable e) {
        }
        bindIdentifiers(bookId, getChapterId());
    }

    public ChapterInfo(String filePath, String bookId, String bookName, String bookchapterUrl, int bookchapterIndex, String bookChapterName) {

        this(filePath, bookId, bookName, bookchapterUrl, bookchapterIndex, bookChapterName,"");
    }

    /**
     * bindIdentifiers runs again only while loader is null.
     */
    public void setChapterId(String bookChapterId) {
        chapterId = bookChapterId;
        if(loader==null){
            bindIdentifiers(bookId, chapterId);
        }
    }

    private void bindIdentifiers(String bookId, String chapterId) {
    }

    public String getChapterId() {
        return chapterId;
    }

    public String describe() {
        return "BookChapterInfo{" +
                "newResponseUpdate=" + newResponseUpdate +
                ", isCharge=" + isCharge +
                ", supportBannerInjectOnContent=" + supportBannerInjectOnContent +
                ", filePath='" + filePath + '\'' +
                ", bookId='" + bookId + '\'' +
                ", bookName='" + bookName + '\'' +
                ", chapterUrl='" + chapterUrl + '\'' +
                ", chapterIndex=" + chapterIndex +
                ", chapterName='" + chapterName + '\'' +
                ", chapterId='" + chapterId + '\'' +
                ", fileSize=" + fileSize +
                ", hasPayInfo=" + hasPayInfo +
                ", hasHintInfo=" + hasHintInfo +
                ", hasEnoughMoney=" + hasEnoughMoney +
                '}';
    }

    /**
     * The address the chapter was read from, kept with the reading record.
     */
    public String getCategory() {
        return chapterUrl;
    }

    public boolean hasPayOrHint() {
		return hasPayInfo || hasHintInfo;
	}
	
	public boolean isEnoughMoney() {
		return hasEnoughMoney;
	}

    public boolean hasHintInfo() {
		return hasHintInfo;
	}

    public ArrayList<ProtocolData.Response_31002_Item> getCommentItems() {
        return commentItems;
    }

    /**
     * A linear scan that returns the first item whose pIndex matches; it returns null when there
     * are no comments or no match.
     */
    public ProtocolData.Response_31002_Item getItemByIndex(int pIndex) {
        if (commentItems == null) {
            return null;
        }
        for (ProtocolData.Response_31002_Item temp : commentItems) {
            if (temp.pIndex == pIndex) {
                return temp;
            }
        }
        return null;
    }

    /**
     * A null entity is ignored. The list is created lazily, and merging into it is left to
     * CommentListHelper.
     */
    public void addComment(int paragraphIndex, ProtocolData.PCommentEntity commentEntity) {
        if (commentEntity == null) return;
        if (commentItems == null)
            commentItems = new ArrayList<ProtocolData.Response_31002_Item>();
        CommentListHelper.addComment(commentItems, paragraphIndex, commentEntity);
    }

    /**
     * Keeps the same list instance and copies entries into it; list must be non-null, since addAll
     * would throw.
     */
    public void setCommentItems(ArrayList<ProtocolData.Response_31002_Item> list) {
        if (commentItems == null)
            commentItems = new ArrayList<ProtocolData.Response_31002_Item>();
        else
            commentItems.clear();

        commentItems.addAll(list);
    }

    /**
     * Duplicates are allowed; removeFavorite drops only the first equal entry.
     */
    public void addFavorite(ChapterRange cr) {
    	if(favorites == null) {
    		favorites = new ArrayList<ChapterRange>();
    	}
    	
    	favorites.add(cr);
    }
    
    public void removeFavorite(ChapterRange cr) {
    	if(favorites != null && cr != null) {
    		favorites.remove(cr);
    	}
    }

    /**
     * Volatile so that writes from one thread are seen by readers on another.
     */
    public volatile boolean newResponseUpdate = false;
    public boolean isCharge = false;
    public boolean supportBannerInjectOnContent = false;

    public String filePath;
    public String bookId;
    public String bookName;
    public String chapterUrl;
    public int chapterIndex;
    public String chapterName;
    public long fileSize;
    public ProtocolData.Response_30010_ShopGoodsInfo shopGoods;
    public com.tormelin.bookread.text.ad.AdPageInfo loader;
    public ProtocolData.Response_30010 chapterResponse;
    public String extraInfo;
    public List<AdvertiseRequester.AdUnit> adverts;
    public List<ChapterRange> favorites;
    
    private ArrayList<ProtocolData.Response_31002_Item> commentItems;
    
    private boolean hasPayInfo = false;
    private boolean hasHintInfo = false;
    private boolean hasEnoughMoney = false;
    public ChapterData.AuthorInfo authorInfo;//作者的话信息
    public List<ChapterData.AuthorTag> authorTags;//章节标签 可能会有多个

    public int displayIndex;

}
