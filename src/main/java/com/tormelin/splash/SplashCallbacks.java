package com.tormelin.splash;

import com.tormelin.advertise.AdLegacyCallback;

/**
 * Callbacks of the splash screen's ad.
 */
public class SplashCallbacks {

    /**
     * Has nothing to do for each event, so a screen overrides only the events it follows.
     */
    public static class Adapter implements AdLegacyCallback {
        @Override
        public void onPercent(int percentage) {
        }

        @Override
        public void onDismiss() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onShow() {
        }

        @Override
        public void onDelay(long time) {
        }
    }
}
