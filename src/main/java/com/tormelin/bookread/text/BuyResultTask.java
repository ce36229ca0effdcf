/*
 * Finishes the post-purchase payment task by reloading the chapter on the UI thread with the paid,
 * price and downloaded values that the originating ChapterOpenThread was built with.
 */
package com.tormelin.bookread.text;

import com.tormelin.BaseActivity;

class BuyResultTask extends PaymentTask {

    final BuyDialogCallback callback;

    BuyResultTask(BuyDialogCallback callback, BaseActivity activity, String bookId) {
        super(activity, bookId);
        this.callback = callback;
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);

        BuyDialogRunnable runnable = this.callback.runnable;
        ChapterOpenThread openThread = runnable.openThread;

        // A null chapter state counts as not a preview.
        openThread.activity.loadChapter(false, openThread.paid, openThread.price, openThread.downloaded,
                        runnable.chapterState != null && runnable.chapterState.getPreview());
    }
}
