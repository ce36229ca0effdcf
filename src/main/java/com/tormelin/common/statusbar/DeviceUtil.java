/*
 * Reports whether the system animator duration scale is exactly 0; an unset value reads as 1, and
 * isBlocked and isEnabled are that same test and its negation.
 */
package com.tormelin.common.statusbar;

import android.provider.Settings;

import com.tormelin.frame.FrameGlobals;

/**
 * 设备上动画是否可用（系统开发者选项里把动画时长缩放关掉时不放动画）。
 */
public class DeviceUtil {

    public static boolean isAnimationDisabled() {
        return Settings.Global.getFloat(FrameGlobals.appContext.getContentResolver(),
                Settings.Global.ANIMATOR_DURATION_SCALE, 1f) == 0f;
    }

    public static boolean isBlocked() {
        return isAnimationDisabled();
    }

    public static boolean isEnabled() {
        return !isAnimationDisabled();
    }
}
