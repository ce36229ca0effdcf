/*
 * Schedules and cancels a repeating alarm that broadcasts the action package name +
 * RECEIVER_ACTION every three days. Both methods build the same action with request code 0, so the
 * PendingIntent in cancelRepeat matches the one scheduleRepeat registered; extras such as
 * KEY_NOTIFICATION_FLAG play no part in that match. cancelRepeat also removes the notification
 * posted with NOTIFICATION_ID.
 */
package com.tormelin.home;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.tormelin.ApplicationInit;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class NotificationScheduler {
    public static final String KEY_NOTIFICATION_FLAG = "notification_flag";
    public static final int FLAG_REPEAT = 1;
    public static final int FLAG_CANCEL = 0;
    /**
     * 3 * 24 * 3600 * 1000 = 259 200 000 ms, or three days; the product fits in int before it is
     * widened to long.
     */
    public static final long REPEAT_INTERVAL_MS = 3 * 24 * 3600 * 1000;
    public static final String RECEIVER_ACTION = ".RepeatNotificationReceiver.RepeatNotification";
    public static final int NOTIFICATION_ID = 1236;

    public static void cancelRepeat() {

        String action = ApplicationInit.appContext
                .getPackageName() +
                RECEIVER_ACTION;

        Intent intent = new Intent(action);
        intent.putExtra(KEY_NOTIFICATION_FLAG,
                FLAG_CANCEL);
        // Sensors Data tracking hooks, given the same arguments as the getBroadcast call between
        // them.
        PushAutoTrackHelper.hookIntentGetBroadcast(ApplicationInit.appContext, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        // FLAG_CANCEL_CURRENT replaces any existing matching PendingIntent; the new one still
        // matches the alarm by action and request code, which is what AlarmManager.cancel
        // compares.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationInit.appContext, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, ApplicationInit.appContext, 0,
                intent, PendingIntent.FLAG_CANCEL_CURRENT);

        AlarmManager alarmManager = (AlarmManager) ApplicationInit.appContext.
                getSystemService(Context.ALARM_SERVICE);
        alarmManager.cancel(pendingIntent);

        NotificationManager m = (NotificationManager) ApplicationInit.appContext.getSystemService(Context.NOTIFICATION_SERVICE);
        m.cancel(NOTIFICATION_ID);

    }

    public static void scheduleRepeat() {

        String action = ApplicationInit.appContext
                .getPackageName() +
                RECEIVER_ACTION;

        Intent intent = new Intent(action);
        intent.putExtra(KEY_NOTIFICATION_FLAG,
                FLAG_REPEAT);
        PushAutoTrackHelper.hookIntentGetBroadcast(ApplicationInit.appContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        // FLAG_UPDATE_CURRENT keeps an existing matching PendingIntent and replaces its extras, so
        // the flag becomes FLAG_REPEAT.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(ApplicationInit.appContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, ApplicationInit.appContext, 0,
                intent, PendingIntent.FLAG_UPDATE_CURRENT);

        AlarmManager alarmManager = (AlarmManager) ApplicationInit.appContext.getSystemService(Context.ALARM_SERVICE);

        try {
            // The first broadcast fires one interval from now, not at once, and then every three
            // days, waking the device; a failure to set the alarm is only printed.
            alarmManager.setRepeating(
                    AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + REPEAT_INTERVAL_MS,
                    REPEAT_INTERVAL_MS,
                    pendingIntent);
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }

    }

}
