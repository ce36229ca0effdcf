/*
 * Adds screen-timeout handling to ReaderActivity. On resume it records the system screen timeout,
 * applies the keep-screen-on preference and refreshes the ScreenKeeper; on pause it writes the
 * recorded timeout back. An AtomicBoolean makes sure the recording and the restore each happen
 * once per resume and pause pair. setPowerEnabled lets outside code switch the ScreenKeeper's
 * keep-on state.
 */
package com.tormelin;

import android.os.Bundle;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.setting.power.ScreenKeeper;
import com.tormelin.setting.power.ScreenSettings;

import java.util.concurrent.atomic.AtomicBoolean;

public class TextReaderActivity extends ReaderActivity {

    /**
     * Null until onCreate, which is why every use checks it first.
     */
    private AtomicBoolean wakeLockHeld;
    private int savedPowerState;

    private ScreenKeeper powerHelper;// 屏幕常亮管理类

    /**
     * compareAndSet(false, true) records the timeout only when it is not already held, so a second
     * resume without a pause keeps the first value; on an exception the flag is reset so that
     * release never writes back a value that was never recorded.
     */
    private void acquireWakeLock() {
        try {
            if (wakeLockHeld != null && wakeLockHeld.compareAndSet(false, true)) {
                savedPowerState = ScreenSettings.getScreenTimeout(this);
            }
        } catch (Exception e) {
            if (wakeLockHeld != null)
                wakeLockHeld.compareAndSet(true, false);

            Logger.logError(e);
        }
    }

    /**
     * Restores the timeout only if acquireWakeLock recorded one, and clears the flag in the same
     * step.
     */
    private void releaseWakeLock() {
        if (wakeLockHeld != null && wakeLockHeld.compareAndSet(true, false)) {
            ScreenSettings.setScreenTimeout(this, savedPowerState);
        }
    }

    /**
     * Runs only while the flag is set, so savedPowerState holds a recorded value when it is passed
     * along.
     */
    private void applyPowerSetting() {
        if (wakeLockHeld != null && wakeLockHeld.get()) {
            ScreenSettings.applyScreenTimeout(this, ScreenSettings.getKeepScreenOn(),
                    savedPowerState);
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        wakeLockHeld = new AtomicBoolean(false);
        powerHelper = new ScreenKeeper(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        releaseWakeLock();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The system timeout is recorded before the keep-on setting is applied, so the saved value
        // is the system's own and not the reader's.
        acquireWakeLock();
        applyPowerSetting();
        if (powerHelper != null) {
            powerHelper.refreshMode();
        }
    }

    /**
     * 外界状态改变时通知屏幕常亮管理
     */
    public void setPowerEnabled(boolean enable) {
        if (powerHelper != null)
            powerHelper.setKeepOn(enable);
    }
}
