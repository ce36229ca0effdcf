/*
 * A status-bar style whose mode change does nothing, so only the inherited translucency step
 * applies.
 */
package com.tormelin.common.statusbar;

import android.annotation.TargetApi;
import android.view.Window;

public class HoneycombStatusBar extends BaseStatusBar {

    @Override
    @TargetApi(11)
    public void setStatusBarMode(Window window, int mode) {
    }
}
