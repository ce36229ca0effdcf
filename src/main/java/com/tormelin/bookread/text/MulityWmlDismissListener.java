/*
 * Handles confirmation of the pay dialog. The activity's zoneListener registration is cleared, the
 * loading dialog and waiting state are dropped, and the chapter is reloaded with the opening
 * thread's paid, price and downloaded values.
 */
package com.tormelin.bookread.text;

import com.tormelin.mainutil.AppUtils;
import com.tormelin.zone.download.ChapterBuyDialogs;

class MulityWmlDismissListener implements ChapterBuyDialogs.OnConfirmListener {

    final MulityWmlPullCallback callback;

    MulityWmlDismissListener(MulityWmlPullCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConfirm() {
        callback.openThread.activity.zoneListener = null;
        if (callback.openThread.activity.loadingDialog != null)
            callback.openThread.activity.loadingDialog.dismiss();
        callback.openThread.activity.hideWaiting();

        if (callback.openThread.activity.textDraw != null) {
            callback.openThread.activity.textDraw.resetPageState();
        }

        // Commits the checkbox choice, held in the temporary flag, into the user data flag.
        AppUtils.setUserDataFlag(AppUtils.hasTmpUserFlag());

        callback.openThread.activity.loadChapter(false, callback.openThread.paid,
                callback.openThread.price, callback.openThread.downloaded,
                callback.chapterState != null && callback.chapterState.getPreview());
    }
}
