/*
 * Switches the dark status-bar icon flag by reflection on WindowManager.LayoutParams. It reads a
 * flag bit and the meizuFlags field, then writes the field back only when it changes.
 */
package com.tormelin.common.statusbar;

import android.view.Window;
import android.view.WindowManager;

import com.tormelin.changdulib.util.Logger;

import java.lang.reflect.Field;

public class MeizuStatusBar extends BaseStatusBar{
    @Override
    public void setStatusBarMode(Window window, int mode) {
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                Field darkFlag = WindowManager.LayoutParams.class
                        .getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class
                        .getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                // The bit comes from a static field, which is why the receiver is null; meizuFlags
                // is read per instance from the window's current params.
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                int newValue;
                // Only MODE_DARK (2) sets the bit; any other mode clears it. With an illustrative
                // bit of 8 and a value of 1, mode 2 gives 9, while mode 1 leaves 1 as it is, so
                // nothing is written.
                if (mode == 2) {
                    newValue = value | bit;
                } else {
                    newValue = ~bit & value;
                }
                // 仅在标志变化时更新窗口属性
                if (newValue != value) {
                    meizuFlags.setInt(lp, newValue);
                    window.setAttributes(lp);
                }
            } catch (Exception e) {
                // A missing field throws NoSuchFieldException and lands here; the failure is only
                // logged and the window keeps its attributes.
                Logger.d("MeiZu  setStatusBarDarkIcon: failed");
            }
        }
    }
}
