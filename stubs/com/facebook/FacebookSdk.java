/*
 * Stand-in for the Facebook SDK's entry point (shrunk names: O sdkInitialize, k getApplicationId,
 * g0/W/S the auto-init, auto-log and advertiser-id switches). It keeps the settings; there is no
 * Facebook service to talk to.
 */
package com.facebook;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.concurrent.Executor;

public class FacebookSdk {
    private static Executor executor;
    private static String applicationId;
    private static boolean autoInitEnabled;
    private static boolean autoLogAppEventsEnabled;
    private static boolean advertiserIdCollectionEnabled;

    public static void setExecutor(Executor executor) {
        FacebookSdk.executor = executor;
    }

    public static void g0(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public static void W(boolean enabled) {
        autoLogAppEventsEnabled = enabled;
    }

    public static void S(boolean enabled) {
        advertiserIdCollectionEnabled = enabled;
    }

    /** Reads the application id from the manifest's com.facebook.sdk.ApplicationId. */
    public static synchronized void O(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            applicationId = info.metaData == null ? null : info.metaData.getString("com.facebook.sdk.ApplicationId");
        } catch (PackageManager.NameNotFoundException e) {
            applicationId = null;
        }
    }

    public static String k() {
        return applicationId;
    }
}
