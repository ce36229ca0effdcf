/*
 * Shows the full-book purchase dialog on the UI thread, wired to a BuyDialogCallback;
 * ChapterOpenThread posts it only after checking that the chapter state's reader info is non-null
 * with priority 3, so getReaderInfo() is not null here.
 */
package com.tormelin.bookread.text;

import com.tormelin.chapterbuy.ChapterState;

class BuyDialogRunnable implements Runnable {

    final ChapterOpenThread openThread;

    final ChapterState chapterState;

    BuyDialogRunnable(ChapterOpenThread thread, ChapterState chapterState) {
        this.openThread = thread;
        this.chapterState = chapterState;
    }

    @Override
    public void run() {
        ViewerActivity activity = this.openThread.activity;
        new BuyFullBookDialog(activity, activity.bookId, activity.getCurrentBookName(),
                chapterState.getReaderInfo().getChapterCount(), new BuyDialogCallback(this)).show();
    }
}
