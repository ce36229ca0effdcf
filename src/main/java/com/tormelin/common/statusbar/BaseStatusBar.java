/*
 * Provides the translucency step shared by status-bar styles: it sets FLAG_TRANSLUCENT_STATUS on
 * the window attributes for any mode and leaves the mode change to subclasses.
 */
package com.tormelin.common.statusbar;

import android.view.Window;
import android.view.WindowManager;

public abstract class BaseStatusBar implements StatusBarStyle {

    @Override
    public void setTranslucentStatus(Window window, int mode) {
        WindowManager.LayoutParams winParams = window.getAttributes();
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        winParams.flags |= bits;
        window.setAttributes(winParams);
    }
}
