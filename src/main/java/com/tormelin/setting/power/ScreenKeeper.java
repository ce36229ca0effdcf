/*
 * Keeps an Activity window's FLAG_KEEP_SCREEN_ON in line with the stored keep-screen-on mode and
 * an explicit on/off request. The constructor reads the mode and applies the flag at once.
 * refreshMode reapplies it only when the stored mode has changed, and setKeepOn only when the
 * request actually flips. The flag is set when the mode is always-on or the request is true, and
 * cleared otherwise.
 */
package com.tormelin.setting.power;

import android.app.Activity;
import android.view.Window;
import android.view.WindowManager;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 屏幕常亮控制器。
 *
 * <p>根据用户设置与显式请求开启/关闭窗口的常亮标志。</p>
 */
public class ScreenKeeper {
    private Activity activity;
    private int keepOnMode;
    private AtomicBoolean keepOnRequested;

    public ScreenKeeper(Activity activity) {
        this.activity = activity;
        init();
    }

    /**
     * 读取持久化的常亮模式并应用窗口标志。
     */
    private void init() {
        keepOnMode = ScreenSettings.getKeepScreenOn();
        keepOnRequested = new AtomicBoolean(false);
        applyWindowFlags();
    }

    /**
     * 应用窗口标志，根据模式和显式请求决定是否常亮。
     */
    private synchronized void applyWindowFlags() {
        if (activity != null) {
            // A null keepOnRequested is treated as not requested.
            boolean keepOn = ScreenSettings.isKeepScreenOn(keepOnRequested != null && keepOnRequested.get());
            if (keepOn) {
                Window window = activity.getWindow();
                if (window != null) {
                    window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            } else {
                Window window = activity.getWindow();
                if (window != null) {
                    window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        }
    }

    /**
     * 常亮模式设置变化时重新应用窗口标志。
     */
    public void refreshMode() {
        if (keepOnMode != ScreenSettings.getKeepScreenOn()) {
            keepOnMode = ScreenSettings.getKeepScreenOn();
            applyWindowFlags();
        }
    }

    /**
     * 显式设置是否保持常亮。
     */
    public void setKeepOn(boolean keepOn) {
        if (keepOnRequested != null) {
            // compareAndSet from the opposite value succeeds only on a real change. For example,
            // setKeepOn(true) called twice updates the window once.
            if (keepOnRequested.compareAndSet(!keepOn, keepOn)) {
                applyWindowFlags();
            }
        }
    }
}
