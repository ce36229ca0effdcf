/*
 * Fetches a chapter's online details, paragraph comments and bookmarks off the UI thread, then
 * posts a ChapterInfoUpdater to the activity's message handler to load the chapter file. The
 * look-ahead round is captured at construction, so the updater can drop a result whose round has
 * changed since.
 */
package com.tormelin.bookread.text;

import android.os.Handler;

import com.tormelin.BookmarkUtils;
import com.tormelin.bookread.text.listener.PageManager;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.netprotocol.ProtocolData;

class ChapterInfoLoader implements Runnable {
    final TextViewerActivity activity;

    final ChapterInfo chapterInfo;

    final PageManager.PageState pageState;

    final int round;

    ChapterInfoLoader(TextViewerActivity activity, ChapterInfo chapterInfo, PageManager.PageState pageState) {
        this.activity = activity;
        this.chapterInfo = chapterInfo;
        this.pageState = pageState;
        round = activity.lookAheadRound;
    }

    @Override
    public void run() {
        // All the lookups share one try, so a failure in an earlier one skips the later ones; the
        // error is only logged, and the update is still posted afterwards.
        try {
            if (this.chapterInfo.getChapterId() == null) {
                this.chapterInfo.setChapterId(activity.findChapterId(this.chapterInfo.chapterIndex));
            }
            ProtocolData.Response_30010 chapterProtocol = activity.requestChapterInfo(this.chapterInfo);
            // Online info and comments are applied only when the response exists and its result
            // state is 10000.
            if (chapterProtocol != null && chapterProtocol.resultState == 10000) {
                activity.updateChapterOnlineInfo(this.chapterInfo, chapterProtocol);
            }
            ProtocolData.Response_31002 response_31002 = activity.requestParaComment(this.chapterInfo);
            if (response_31002 != null && response_31002.resultState == 10000) {
                this.chapterInfo.setCommentItems(response_31002.items);
            }
            /**查询本章书签**/
            this.chapterInfo.favorites = BookmarkUtils.getBookmarks(this.chapterInfo);
        } catch (Throwable e) {
            Logger.d(e);
        }
        if (activity.isDestroyed() || activity.isFinishing())
            return;
        Handler handler = activity.messageHandler;
        if (handler != null) {
            handler.post(new ChapterInfoUpdater(this));
        }
    }
}
