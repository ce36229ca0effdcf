/*
 * Schedules and cancels a daily broadcast alarm at the user's sign time and removes the
 * notification posted under NOTIFICATION_ID. The sign time comes from AppUtils.getSignTime() as
 * "HH:mm" and falls back to 08:00. scheduleSignAlarm always cancels first, then registers a
 * repeating RTC_WAKEUP alarm whose broadcast carries FLAG_ON. Cancel and schedule build the intent
 * with the same action and request code 0. PendingIntent matching ignores extras, so the FLAG_OFF
 * intent in cancelSignAlarm still matches the scheduled alarm. The PushAutoTrackHelper calls
 * receive the same arguments as each getBroadcast.
 */
package com.tormelin.home;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tormelin.ApplicationInit;
import com.tormelin.mainutil.AppUtils;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class SignNotificationHelper {
    public static final int NOTIFICATION_ID = 6666;
    public static final String KEY_SIGN_FLAG = "push_sign_notification_flag";
    public static final int FLAG_ON = 1;
    public static final int FLAG_OFF = 0;
    //默认上午8点
    public static final int DEFAULT_HOUR = 8;
    public static final int HOURS_PER_DAY = 24;
    /**
     * Built when the class is first loaded from the package name, so ApplicationInit.appContext
     * must already be set by then.
     */
    public static final String ACTION_SIGN_NOTIFICATION = ApplicationInit.appContext.getPackageName() + ".home" +
            ".SignNotificationReceiver";

    public static void cancelSignAlarm() {
        Intent intent = new Intent(ACTION_SIGN_NOTIFICATION);
        intent.putExtra(KEY_SIGN_FLAG, FLAG_OFF);
        Context context = ApplicationInit.appContext;
        // FLAG_CANCEL_CURRENT replaces any matching PendingIntent. The alarm is then cancelled and
        // any posted sign notification is removed as well.
        PushAutoTrackHelper.hookIntentGetBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, 0, intent,
                PendingIntent.FLAG_CANCEL_CURRENT);
        AlarmManager alarm = (AlarmManager) ApplicationInit.appContext.getSystemService(Context.ALARM_SERVICE);
        alarm.cancel(pendingIntent);
        cancelSignNotification();
    }

    private static long getSignTimeMillis() {
        String time = AppUtils.getSignTime();
        if (!TextUtils.isEmpty(time)) {
            Calendar calendar = Calendar.getInstance();
            // Parsing gives a Date on the epoch day, so only its hour and minute are copied onto
            // today. Example: "21:05" becomes today at 21:05:00.000. An empty or unparseable value
            // falls back to today at 08:00.
            SimpleDateFormat format = new SimpleDateFormat("HH:mm");
            try {
                Date parse = format.parse(time);
                calendar.set(Calendar.HOUR_OF_DAY, parse.getHours());
                calendar.set(Calendar.MINUTE, parse.getMinutes());
                calendar.set(Calendar.SECOND, 0);
                calendar.set(Calendar.MILLISECOND, 0);
                return calendar.getTimeInMillis();
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return getTimeMillisAtHour(DEFAULT_HOUR);
    }

    /**
     * The result is today at the given hour and may already be in the past; scheduleSignAlarm
     * moves a past time to the next day.
     */
    private static long getTimeMillisAtHour(int hour) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, hour);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    public static void cancelSignNotification() {
        NotificationManager mNotificationManager = (NotificationManager) ApplicationInit.appContext.getSystemService
                (Context.NOTIFICATION_SERVICE);
        mNotificationManager.cancel(NOTIFICATION_ID);
    }

    public static void scheduleSignAlarm() {
        // Cancelling first also clears any notification already posted, so rescheduling starts
        // clean.
        cancelSignAlarm();
        Intent intent = new Intent(ACTION_SIGN_NOTIFICATION);
        intent.putExtra(KEY_SIGN_FLAG, FLAG_ON);
        Context context = ApplicationInit.appContext;
        PushAutoTrackHelper.hookIntentGetBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(pendingIntent, context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarm = (AlarmManager) ApplicationInit.appContext.getSystemService(Context.ALARM_SERVICE);
        // A trigger time already past today moves to the same time tomorrow. Example: scheduling
        // 08:30 at 10:00 first fires tomorrow at 08:30, then every 86,400,000 ms.
        long triggerAtMillis = getSignTimeMillis();
        if (triggerAtMillis <= System.currentTimeMillis()) {
            triggerAtMillis += TimeUnit.DAYS.toMillis(1);
        }
        // Since API 19, setRepeating delivery is inexact, so the alarm can fire somewhat after the
        // computed time.
        alarm.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtMillis, TimeUnit.DAYS.toMillis(1), pendingIntent);
    }
}
