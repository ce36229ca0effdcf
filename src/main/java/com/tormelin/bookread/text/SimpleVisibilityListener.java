/*
 * Mirrors the pay dialog's checkbox into the temporary user flag as its inverse, so checked stores
 * false; SimpleDismissListener later commits that value.
 */
package com.tormelin.bookread.text;

import android.view.View;

import com.tormelin.mainutil.AppUtils;
import com.tormelin.zone.download.ChapterBuyDialogs;

class SimpleVisibilityListener implements ChapterBuyDialogs.OnSelectChangeListener {

    final SimplePullCallback callback;

    SimpleVisibilityListener(SimplePullCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSelectChange(View caller, boolean checked) {
        AppUtils.setTmpUserFlag(checked ? false : true);
    }
}
