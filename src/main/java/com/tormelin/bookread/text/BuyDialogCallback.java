/*
 * Reacts to the full-book purchase dialog opened by BuyDialogRunnable. A purchase is reported and
 * the chapter is then reloaded through BuyResultTask, while dismissal only clears the reader's
 * waiting state. Every activity reference goes through runnable.openThread.
 */
package com.tormelin.bookread.text;

import android.os.AsyncTask;

import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.ReadActionReporter;
import com.tormelin.netprotocol.ProtocolData;

class BuyDialogCallback implements BuyFullBookDialog.BuyFullBookListener {

    final BuyDialogRunnable runnable;

    BuyDialogCallback(BuyDialogRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onBought(ProtocolData.BuyFullBookResponse response) {
        // 上报行为 - 购买
        ViewerActivity activity = this.runnable.openThread.activity;
        ReadActionReporter.reportDefault(activity.bookId, ReadActionReporter.DO_TYPE_5, ReadActionReporter.DO_TYPE_0, AppUtils.getUrlParam(activity.getIntent().getStringExtra("key_primeval_url"), "dstat"),
                "", "");

        // 重新加载当前章
        BuyResultTask buyResultTask = new BuyResultTask(this, this.runnable.openThread.activity, this.runnable.openThread.activity.bookId);
        // The thread pool executor runs the task in parallel with other AsyncTasks rather than
        // queuing it behind them on the serial default.
        buyResultTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    public void dismiss() {
        this.runnable.openThread.activity.hideWaiting();
        // textDraw may be null, so its waiting flag and page state are reset only when it exists.
        if (this.runnable.openThread.activity.textDraw != null) {
            this.runnable.openThread.activity.textDraw.setWaiting(false);
            this.runnable.openThread.activity.textDraw.resetPageState();
        }

    }
}
