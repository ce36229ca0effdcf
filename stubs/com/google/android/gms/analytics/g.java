/*
 * Stand-in for Google Analytics' Tracker (shrunk name g: Z0 setScreenName, H0 send). An analytics
 * service: hits are taken and sent nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class g {
    final String trackingId;
    private String screenName;

    g(String trackingId) {
        this.trackingId = trackingId;
    }

    public void Z0(String screenName) {
        this.screenName = screenName;
    }

    public void H0(Map<String, String> hit) {
    }
}
