package com.tormelin;

import android.os.Bundle;

import com.tormelin.analytics.AnalyticsRegistry;

/**
 * Reports each time the home screen is created, with the app's open count.
 */
public class LaunchTracker {

    public static void onLaunch() {
        Bundle event = new Bundle();
        event.putInt("launch_count", ApplicationInit.launchCount);
        AnalyticsRegistry.getAnalytics().onEvent(ApplicationInit.appContext, "home_launch", event);
    }
}
