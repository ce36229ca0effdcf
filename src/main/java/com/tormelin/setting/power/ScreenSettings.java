/*
 * Reads and writes the keep-screen-on mode under one key in MmkvHelper's default store, falling
 * back to MODE_SHORT, and writes the system screen-off timeout. isKeepScreenOn combines the stored
 * mode with a flag from the caller. applyScreenTimeout turns a mode into milliseconds through
 * getTimeoutForMode before writing.
 */
package com.tormelin.setting.power;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.tormelin.settings.MmkvHelper;

/**
 * 屏幕常亮与屏幕超时相关的配置工具。
 *
 * <p>提供对阅读器屏幕保持策略的读取、写入以及系统屏幕超时的设置。</p>
 */
public final class ScreenSettings {

    private static final int MODE_NONE = 0;
    private static final int MODE_SHORT = 1;
    private static final int MODE_LONG = 2;
    private static final int MODE_ALWAYS = 3;
    private static final String KEEP_SCREEN_ON_KEY = "keep_screen_on";

    private ScreenSettings() {
    }

    public static int getKeepScreenOn() {
        return MmkvHelper.getDefault().getInt(KEEP_SCREEN_ON_KEY, getDefaultKeepScreenOn());
    }

    public static int getScreenTimeout(Context context) throws Settings.SettingNotFoundException {
        return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT);
    }

    public static boolean isKeepScreenOn(boolean isOpen) {
        // Only a stored MODE_ALWAYS forces the screen on by itself; otherwise the caller's flag
        // decides.
        return getKeepScreenOn() == MODE_ALWAYS || isOpen;
    }

    public static void resetKeepScreenOn() {
        setKeepScreenOn(getDefaultKeepScreenOn());
    }

    public static void setKeepScreenOn(int value) {
        MmkvHelper.getDefault().putInt(KEEP_SCREEN_ON_KEY, value);
    }

    public static void setScreenTimeout(Context context, int timeout) {
        boolean canWriteSystem = true;
        // From API 23, writing system settings needs the grant that canWrite checks. Without it
        // the method returns silently, and any exception from putInt is printed and swallowed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            canWriteSystem = Settings.System.canWrite(context);
        }

        if (!canWriteSystem) {
            return;
        }

        try {
            Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_OFF_TIMEOUT, timeout);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyScreenTimeout(Context context, int mode, int timeout) {
        if (context != null) {
            setScreenTimeout(context, getTimeoutForMode(mode, timeout));
        }
    }

    public static int getDefaultKeepScreenOn() {
        return MODE_SHORT;
    }

    public static int getTimeoutForMode(int mode, int timeout) {
        // Short gives 300000 ms (5 minutes) and long gives 900000 ms (15 minutes). Any other mode,
        // including none and always, returns the caller's timeout unchanged.
        switch (mode) {
            case MODE_SHORT:
                timeout = 300000;
                break;
            case MODE_LONG:
                timeout = 900000;
                break;
        }
        return timeout;
    }
}
