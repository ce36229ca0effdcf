/*
 * Prepares the chapters after a start index in the background so they are ready before the reader
 * reaches them. After a 500 ms pause it walks up to the mode's prefetch count. Each chapter comes
 * from the manager's current group or, once past that group's last index, from a freshly fetched
 * next group. Chapters that pass the check go to ChapterBuyManager with the offline flag true. It
 * stops early when cancelled, when the manager has no items, or when the next group cannot be
 * fetched.
 */
package com.tormelin.zone.novelzone;

import android.app.Activity;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.chapterbuy.ChapterBuyManager;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.zone.ZoneModeHelper;
import com.tormelin.zone.sessionmanage.UserSession;

class PrefetchThread extends NovelChapterManager.CancelableThread {
    final NovelChapterManager manager;
    final Activity context;
    final IDrawablePullover drawablePullover;
    final boolean isLogin;
    final ChapterBuyManager orderManager;
    final int startIndex;


    PrefetchThread(NovelChapterManager manager, int startIndex, ChapterBuyManager orderManager, Activity context, boolean isLogin, IDrawablePullover drawablePullover) {
        // Required because CancelableThread is an inner class of the manager.
        manager.super();
        this.manager = manager;
        this.startIndex = startIndex;
        this.orderManager = orderManager;
        this.context = context;
        this.isLogin = isLogin;
        this.drawablePullover = drawablePullover;
    }

    @Override
    public void run() {
        try {
            Thread.sleep(500);
        } catch (InterruptedException e) {
            Logger.logError(e);
            // Restores the interrupt flag, and prefetching then goes ahead.
            Thread.currentThread().interrupt();
        }
        if (manager.chapters.isEmpty()) {
            return;
        }
        int prevIndex = startIndex;
        ChapterItem[] items = manager.chapters.getItems();
        // Items of the next group are numbered upward from this count; with 100 items loaded they
        // become 100, 101 and so on.
        int preIndex = items.length;
        int nextListPosition = manager.loadedIndex + 1;
        int preFetch = ZoneModeHelper.getModeCode(false);
        try {
            // A user who disabled prefetch gets a count of 0, so the loop never runs; if reading
            // the session fails, the mode's count stays.
            if (UserSession.getUser().prefetchDisabled) {
                preFetch = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        int i = 0;
        while (i < preFetch && !isCancelled()) {
            // Example: startIndex 249 visits 250, 251 and so on.
            int nexIndex = prevIndex + i + 1;
            // Compared with the last loaded item's index; the next group is fetched again for each
            // such step, not cached.
            if (nexIndex > items[items.length - 1].getIndex()) {
                // 超出当前组，拉取下一组章节
                ChapterItem[] nextItems = null;
                try {
                    nextItems = manager.chapterLoader.fetchChapters(manager.resourceId, manager.bookName, manager.bookId, nextListPosition, 100);
                } catch (Exception e) {
                    Logger.d(e);
                }
                if (nextItems == null) {
                    // A failed or empty fetch ends the whole thread.
                    return;
                }
                for (int j = 0; j <= nextItems.length - 1; j++) {
                    nextItems[j].setId(manager.resourceId);
                    nextItems[j].setTitle(manager.bookName);
                    nextItems[j].setSize(nextListPosition);
                    nextItems[j].setIndex(preIndex + j);
                }
                ChapterItem curChapter = null;
                for (ChapterItem chapter : nextItems) {
                    if (chapter.getIndex() == nexIndex) {
                        curChapter = chapter;
                        break;
                    }
                }
                // Chapters not in the fetched group are skipped without stopping the loop. A priced
                // chapter looked ahead for is asked for (its preview), not bought unasked.
                if (curChapter != null && (!curChapter.isFree() || manager.isChapterPurchased(curChapter) || ZoneModeHelper.isFreeState(i))) {
                    orderManager.prepareChapterById(context, manager.chapterLoader, nextItems, nexIndex, true, 0, drawablePullover);
                }
            } else {
                ChapterItem curChapter = null;
                for (ChapterItem chapter : items) {
                    if (chapter.getIndex() == nexIndex) {
                        curChapter = chapter;
                        break;
                    }
                }
                // Same test as in the next-group branch, applied to the current group's items.
                if (curChapter != null && (!curChapter.isFree() || manager.isChapterPurchased(curChapter) || ZoneModeHelper.isFreeState(i))) {
                    orderManager.prepareChapterById(context, manager.chapterLoader, items, nexIndex, true, 0, drawablePullover);
                }
            }
            i++;
        }
    }
}
