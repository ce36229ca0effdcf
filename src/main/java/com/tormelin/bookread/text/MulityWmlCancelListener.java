/*
 * Handles the cancel action of the pay dialog shown by MulityWmlPullCallback. The waiting state is
 * cleared, and both user flags are set true whatever the checkbox held. If the activity's
 * mainHandler still has a what-0 message pending and a callListener exists, that listener's
 * onCancel is called.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.view.View;

import com.tormelin.mainutil.AppUtils;
import com.tormelin.zone.download.ChapterBuyDialogs;

class MulityWmlCancelListener implements ChapterBuyDialogs.OnItemActionListener {

    final MulityWmlPullCallback callback;

    MulityWmlCancelListener(MulityWmlPullCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onItemAction(View caller) {
        callback.openThread.activity.hideWaiting();
        if (callback.openThread.activity.textDraw != null) {
            callback.openThread.activity.textDraw.setWaiting(false);
            callback.openThread.activity.textDraw.resetPageState();
        }
        AppUtils.setUserDataFlag(true);
        AppUtils.setTmpUserFlag(true);

        Handler handler = (callback.openThread.activity.mainHandler);
        if (handler != null && handler.hasMessages(0) &&
                callback.openThread.activity.callListener != null) {
            callback.openThread.activity.callListener.onCancel();
        }
    }
}
