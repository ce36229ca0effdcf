/*
 * showSplash does nothing and returns true for any input, including a null container, so callers
 * treat the splash as accepted.
 */
package com.tormelin.advertise.admob;

import android.view.ViewGroup;

import com.tormelin.advertise.AdListener2;

public class AdmobSplashImpl {
    private static final String TAG = "AdmobSplashImpl";
    private static final int SPLASH_DELAY_MS = 5 * 1000;

    public boolean showSplash(ViewGroup viewGroup, final String appId, Object callback, AdListener2 listener) {

        return true;
    }
}
