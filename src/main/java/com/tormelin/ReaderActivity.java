package com.tormelin;

import android.content.pm.ActivityInfo;
import android.os.Bundle;

/**
 * Base of the reading screens (text and comics): they turn with the screen as the reading
 * settings choose.
 */
public abstract class ReaderActivity extends SuperViewerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyScreenOrientation();
    }

    /**
     * Setting 0 keeps the screen upright, 1 sideways, anything else follows the sensor.
     */
    protected void applyScreenOrientation() {
        switch (settingContent.getScreenOrientation()) {
            case 0:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case 1:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            default:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                break;
        }
    }
}
