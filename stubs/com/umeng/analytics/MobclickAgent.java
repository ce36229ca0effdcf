/*
 * Stand-in for Umeng analytics' MobclickAgent (an analytics service): events and sessions are
 * taken and sent nowhere.
 */
package com.umeng.analytics;

import android.content.Context;

import java.util.Map;

public class MobclickAgent {
    public static void onKillProcess(Context context) {
    }

    public static void setSessionContinueMillis(long millis) {
    }

    public static void onEvent(Context context, String eventId) {
    }

    public static void onEvent(Context context, String eventId, String label) {
    }

    public static void onEvent(Context context, String eventId, Map<String, String> params) {
    }

    public static void onPause(Context context) {
    }

    public static void onResume(Context context) {
    }
}
