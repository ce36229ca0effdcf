/*
 * Defines the status-bar mode constants and the mode and translucency operations each style
 * implements.
 */
package com.tormelin.common.statusbar;

import android.view.Window;

public interface StatusBarStyle {
    int MODE_NORMAL = 0;
    int MODE_LIGHT = 1;
    int MODE_DARK = 2;

    void setStatusBarMode(Window window, int mode);

    void setTranslucentStatus(Window window, int mode);
}
