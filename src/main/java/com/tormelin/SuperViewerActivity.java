/*
 * Base class for reader screens that manages a shared drawable loader and the screen brightness
 * across the activity lifecycle. onCreate obtains the IDrawablePullover from
 * DrawablePulloverHolder, and onDestroy releases and destroys it. onResume applies the brightness
 * settings; when the reader does not follow the system brightness, this pushes the system
 * auto-brightness state, and onPause pops it again.
 */
package com.tormelin;

import android.os.Bundle;

import com.tormelin.common.BrightnessRegulator;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.DrawablePulloverImpl;
import com.tormelin.common.data.Factory;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.setting.ReadSettings;
import com.tormelin.setting.power.SavePower;

/**
 * 阅读器基类
 */
public abstract class SuperViewerActivity extends BaseActivity {

    protected IDrawablePullover drawablePullover;

    @Override
    protected void onPause() {
        super.onPause();
        // Guarded by the same setting as the push in applyBrightnessAndPowerSettings, so pushes
        // and pops pair up as long as the setting is unchanged between resume and pause.
        if (!ReadSettings.getInstance().isFollowSystemBrightness()) {
            BrightnessRegulator.popSystemAutoBrightness();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // If the first fetch throws anything, a factory that builds DrawablePulloverImpl on
            // the application context is installed and the fetch is retried; an exception from the
            // retry is not caught.
            drawablePullover = DrawablePulloverHolder.getPuller();
        } catch (Exception e) {
            DrawablePulloverHolder.setFactory(new Factory<IDrawablePullover>() {
                @Override
                public IDrawablePullover create() {
                    return new DrawablePulloverImpl(ApplicationInit.appContext);
                }
            });
            drawablePullover = DrawablePulloverHolder.getPuller();
        }
    }

    @Override
    protected void onDestroy() {
        // Releases the cache and resources, destroys the loader and then drops the reference, so a
        // second onDestroy skips all of it.
        if (drawablePullover != null) {
            drawablePullover.releaseHolderCache();
            drawablePullover.releaseResource();
            drawablePullover.destroy();
            drawablePullover = null;
        }
        super.onDestroy();
    }

    protected void applyBrightnessAndPowerSettings() {

        if (ReadSettings.getInstance().isFollowSystemBrightness()) {
            BrightnessRegulator.setBrightness(SuperViewerActivity.this, -1);
        } else {
            // The system auto setting is pushed and the current system brightness is recorded
            // before reader brightness is applied; the inherited settingContent then decides
            // between SavePower's automatic mode and the fixed screen light from ReadSettings.
            BrightnessRegulator.pushSystemAutoBrightSetting();
            SavePower.getModeSet().setSystemBrightness(SavePower.getSystemBrightness(SuperViewerActivity.this));
            if (settingContent.getContentMode() == SavePower.version) {
                SavePower.getInstance().updateAutoMode();
                SavePower.refreshBrightness(SuperViewerActivity.this);
            } else {
                SavePower.applyBrightnessNow(SuperViewerActivity.this, ReadSettings.getInstance().getScreenLight());
            }
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        applyBrightnessAndPowerSettings();
    }
}
