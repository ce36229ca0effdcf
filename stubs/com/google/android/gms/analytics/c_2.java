/*
 * Stand-in for Google Analytics' GoogleAnalytics (shrunk name c_2: k getInstance, p newTracker).
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class c_2 {
    private static c_2 instance;

    public static synchronized c_2 k(Context context) {
        if (instance == null) {
            instance = new c_2();
        }
        return instance;
    }

    public g p(String trackingId) {
        return new g(trackingId);
    }
}
