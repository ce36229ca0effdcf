/*
 * Sets the ad fields of each prepared ChapterInfo from the chapter list response held by the
 * NovelChapterManager. prepareChapter runs applyAdFlags, which first turns off the banner flag. It
 * may then attach chapter-end adverts to charged chapters, spaced showAdEveryChapterNum apart, and
 * turns the banner flag back on when a footer ad unit exists. lastAdChapter carries the spacing
 * state between calls.
 */
package com.tormelin.bookread.text.ad;

import com.tormelin.advertise.AdUnitConverter;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.novelzone.ChapterCatalog;
import com.tormelin.zone.novelzone.NovelChapterManager;

public class ChapterAdController   {
    /**
     * Index of the last chapter given end-of-chapter adverts; -1 until the first one.
     */
    private int lastAdChapter=-1;
    private NovelChapterManager bookInfo;

    public ChapterAdController(NovelChapterManager novelChapterManager){
        this.bookInfo = novelChapterManager;
    }

    private void applyAdFlags(ChapterInfo chapterInfo) {
        // Cleared first, so every early return below leaves the banner flag off.
        chapterInfo.supportBannerInjectOnContent = false;
        if (bookInfo == null)
            return;
        if (chapterInfo.hasPayOrHint()) {
            return;
        }
        ChapterCatalog loader = bookInfo
                .getChapterLoader();
        if (loader == null) {
            return;
        }
        ProtocolData.GetChaptersResponse response = loader.response;
        if (response == null)
            return;
        if (response.chapterEndAd != null
                && !StringUtil.isEmpty(response.chapterEndAd.unitID)) {
            if (chapterInfo.isCharge) {
                // Example: showAdEveryChapterNum 3 and lastAdChapter 10. Chapter 12 (distance 2)
                // gets nothing new, and chapter 13 gets adverts and becomes the new last. Math.abs
                // makes reading backwards count the same way, and the same chapter again always
                // qualifies.
                if (lastAdChapter != -1) {
                    if (chapterInfo.chapterIndex == lastAdChapter
                            || Math.abs(chapterInfo.chapterIndex - lastAdChapter) >= response.showAdEveryChapterNum) {
                        lastAdChapter = chapterInfo.chapterIndex;
                        chapterInfo.adverts = AdUnitConverter
                                .toAdverts(response.chapterEndAd);
                    }
                } else {
                    lastAdChapter = chapterInfo.chapterIndex;
                    chapterInfo.adverts = AdUnitConverter
                            .toAdverts(response.chapterEndAd);
                }
            }
        }
        boolean supportBanner=false;
        if (!chapterInfo.hasPayOrHint()
                && response.footerAd != null
                && !StringUtil.isEmpty(response.footerAd.unitID)) {
            supportBanner=true;

        }
        chapterInfo.supportBannerInjectOnContent=supportBanner;

    }


    public void prepareChapter(ChapterInfo chapterInfo) {
        applyAdFlags(chapterInfo);
    }
}
