/*
 * Fetches the bought chapter ids of one book through PurchaseHelper on a background thread. The
 * activity shows its waiting indicator meanwhile and hides it again when the task ends or is
 * cancelled.
 */
package com.tormelin.bookread.text;

import android.os.AsyncTask;

import com.tormelin.BaseActivity;
import com.tormelin.payment.PurchaseHelper;

public class PaymentTask extends AsyncTask {

    private final BaseActivity activity;
    private final String bookId;

    public PaymentTask(BaseActivity activity, String bookId) {
        this.activity = activity;
        this.bookId = bookId;
    }

    public void executeOnPool() {
        // Running on the shared thread pool keeps this task from queuing behind other AsyncTasks
        // on the default serial executor.
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    @Override
    protected Object doInBackground(Object[] objects) {
        try {
            return PurchaseHelper.fetchBoughtChapterIds(null, bookId, 1, true);
        } catch (Exception e) {
            // A failure turns into a null result; onPostExecute ignores the result anyway and only
            // hides the indicator.
            e.printStackTrace();
        }

        return null;
    }

    @Override
    protected void onCancelled() {
        super.onCancelled();
        if (activity != null) {
            try {
                activity.hideWaiting();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        super.onPostExecute(o);
        if (activity != null) {
            try {
                activity.hideWaiting();
            } catch (Throwable t) {
                t.printStackTrace();
            }
        }
    }

    @Override
    protected void onPreExecute() {
        if (activity != null) {
            activity.showWaiting(0);
        }
    }
}
