/*
 * Handles the install-referrer broadcast off the main thread: onReceive calls goAsync and runs
 * handleReferrer on the shared thread pool, then finishes the pending result. handleReferrer
 * stores a non-empty referrer extra in the applinkData preferences. It then relays the same intent
 * to every other receiver in this package registered for the action, and finally hands the intent
 * to the analytics registry.
 */
package com.tormelin.home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;

import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.thread.ThreadPools;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.util.List;

public class InstallReferrerReceiver extends BroadcastReceiver {

    private static final String TAG = "InstallReferrerReceiver";
    public static final String INSTALL_REFERRER_ACTION = "com.android.vending.INSTALL_REFERRER";

    public void handleReferrer(Context context, Intent intent) {
        if (INSTALL_REFERRER_ACTION.equals(intent.getAction())) {
            String referrerExtra = intent.getExtras() != null ? intent.getExtras().getString("referrer") : "";
            if (!StringUtil.isEmpty(referrerExtra)) {
                SharedPreferences sp = context.getSharedPreferences("applinkData", Context.MODE_PRIVATE);
                sp.edit().putString("referrer", referrerExtra).commit();
            }
        }

        // Broadcasts with another action skip the storing step but still reach this loop and the
        // analytics call. The action check inside the loop keeps them from being relayed.
        List<ResolveInfo> list = context.getPackageManager().queryBroadcastReceivers(new Intent(INSTALL_REFERRER_ACTION), 0);
        for (ResolveInfo info : list) {
            String action = intent.getAction();
            // Skipping this class's own entry keeps it from dispatching the intent to a fresh copy
            // of itself.
            if (info.activityInfo.packageName.equals(context.getPackageName()) && INSTALL_REFERRER_ACTION.equals(action) && !getClass().getName().equals(info.activityInfo.name)) {
                Logger.info("trigger onReceive: class: " + info.activityInfo.name);
                // Each relay target is built by reflection through its no-argument constructor.
                // Any failure is logged and the loop moves on to the next receiver.
                try {
                    Class<?> clazz = Class.forName(info.activityInfo.name);
                    BroadcastReceiver receiver = (BroadcastReceiver) clazz.newInstance();
                    receiver.onReceive(context, intent);
                } catch (Throwable th) {
                    Logger.error("error in BroadcastReceiver " + info.activityInfo.name);
                    Logger.error(th);
                }
            }
        }

        // 由intent提供referrer
        AnalyticsRegistry.getAnalytics().onReceive(context, intent);
    }

    @Override
    public void onReceive(final Context context, final Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this,context, intent);
        final BroadcastReceiver.PendingResult pendingResult = goAsync();
        ThreadPools.executor.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    handleReferrer(context, intent);
                } catch (Exception e) {
                    Logger.error(e);
                } finally {
                    // Runs in finally, so the broadcast is released even when handling throws.
                    pendingResult.finish();
                }
            }
        });
    }
}
