/*
 * Sets dark or light status-bar text in two stages: a vendor extra flag applied by reflection,
 * then, from API 23, the standard system UI flags.
 */
package com.tormelin.common.statusbar;

import android.os.Build;
import android.view.View;
import android.view.Window;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class MiuiStatusBar extends BaseStatusBar {
    @Override
    public void setStatusBarMode(Window window, int mode) {
        // window must be non-null, because getClass runs outside the try and a null window throws
        // NullPointerException.
        Class<? extends Window> clazz = window.getClass();
        try {
            int tranceFlag = 0;
            // If this class or field is absent, the exception is printed and the API 23 branch
            // below still runs.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            tranceFlag = field.getInt(layoutParams);
            Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
            // For MODE_DARK the flag is passed as both arguments; otherwise 0 is passed together
            // with the flag.
            if (mode == MODE_DARK) {
                extraFlagField.invoke(window, tranceFlag, tranceFlag);
            } else {
                //清除黑色字体
                extraFlagField.invoke(window, 0, tranceFlag);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // LIGHT_STATUS_BAR needs FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS to take effect. Any non-dark
        // mode resets visibility to 0, which also clears every other system UI flag.
        if (Build.VERSION.SDK_INT >= 23) {
            window.addFlags(android.view.WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            if (MODE_DARK == mode) {
                window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                window.getDecorView().setSystemUiVisibility(0);
            }
        }
    }
}
