/*
 * Handles confirmation of the pay dialog shown by SimplePullCallback. The zoneListener
 * registration, loading dialog and waiting state are cleared, and the page state is reset when
 * textDraw exists.
 */
package com.tormelin.bookread.text;

import com.tormelin.mainutil.AppUtils;
import com.tormelin.zone.download.ChapterBuyDialogs;

class SimpleDismissListener implements ChapterBuyDialogs.OnConfirmListener {

    final SimplePullCallback callback;

    SimpleDismissListener(SimplePullCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onConfirm() {
        callback.chapterLoader.activity.zoneListener = null;
        if (callback.chapterLoader.activity.loadingDialog != null)
            callback.chapterLoader.activity.loadingDialog.dismiss();
        callback.chapterLoader.activity.hideWaiting();

        if (callback.chapterLoader.activity.textDraw != null) {
            callback.chapterLoader.activity.textDraw.resetPageState();
        }

        // Commits the temporary flag, which follows the checkbox, into the user data flag; below,
        // a null chapter state counts as not a preview.
        AppUtils.setUserDataFlag(AppUtils.hasTmpUserFlag());

        // Goes to the previous chapter rather than reloading, passing whether the loader had the chapter downloaded.
        callback.chapterLoader.activity.gotoPreviousChapter(false, callback.chapterLoader.downloaded,
                callback.chapterState != null && callback.chapterState.getPreview());
    }
}
