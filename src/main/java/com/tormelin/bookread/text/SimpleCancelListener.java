/*
 * Handles the cancel action of the pay dialog shown by SimplePullCallback, clearing the waiting
 * state and setting both user flags true regardless of the checkbox. Unlike
 * MulityWmlCancelListener, it never calls the activity's callListener.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.mainutil.AppUtils;
import com.tormelin.zone.download.ChapterBuyDialogs;

class SimpleCancelListener implements ChapterBuyDialogs.OnItemActionListener {

    final SimplePullCallback callback;

    SimpleCancelListener(SimplePullCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onItemAction(View caller) {
        callback.chapterLoader.activity.hideWaiting();
        if (callback.chapterLoader.activity.textDraw != null) {
            callback.chapterLoader.activity.textDraw.setWaiting(false);
            callback.chapterLoader.activity.textDraw.resetPageState();
        }
        AppUtils.setUserDataFlag(true);
        AppUtils.setTmpUserFlag(true);
    }
}
