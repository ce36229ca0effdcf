/*
 * loadSplash returns true immediately without requesting an ad, changing the container or calling
 * the timed listener.
 */
package com.tormelin.advertise.facebook;

import android.view.ViewGroup;

import com.tormelin.advertise.AdTimedListener;

public class SplashImpl {

    private static final String TAG = "FacebookSplashImpl";

    private static final int TIMEOUT_MS = 5000;

    public boolean loadSplash(ViewGroup adContainer, String positionId, Object extData,  AdTimedListener timedListener) {
        return true;
    }
}
