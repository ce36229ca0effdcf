/*
 * Checks two alarm-driven reminders against Robolectric's alarm and notification shadows.
 * Scheduling must leave an alarm, and firedIntent recovers the broadcast that the alarm's
 * PendingIntent would send. It also asserts that this broadcast resolves to exactly one receiver
 * of the expected class. Each test calls that receiver's onReceive directly with the intent and
 * looks up the notification by its id. Cancelling must leave no alarm. The sign reminder is posted
 * or withheld according to the last sign time stored through NdDataHelper.
 */
package com.tormelin.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.NdDataHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReminderNotificationTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    private final NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

    /** The broadcast the scheduled alarm sends, checked to reach the expected receiver. */
    private Intent firedIntent(Class<?> receiver) {
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        assertNotNull(alarm);
        Intent fired = shadowOf(alarm.operation).getSavedIntent();
        // Resolving through the package manager checks the manifest, so this fails if the receiver
        // is not declared or the intent matches more than one.
        List<ResolveInfo> targets = app.getPackageManager().queryBroadcastReceivers(fired, 0);
        assertEquals(1, targets.size());
        assertEquals(receiver.getName(), targets.get(0).activityInfo.name);
        return fired;
    }

    @Test
    public void comeBackReminderIsScheduledAndPosted() {
        NotificationScheduler.scheduleRepeat();
        // Delivered by calling onReceive directly, not by sending the broadcast.
        new RepeatNotificationReceiver().onReceive(app, firedIntent(RepeatNotificationReceiver.class));
        assertNotNull(shadowOf(notifications).getNotification(NotificationScheduler.NOTIFICATION_ID));

        NotificationScheduler.cancelRepeat();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    @Test
    public void signReminderIsPostedOnlyWhileNotSignedToday() {
        // A last sign time of 0, the epoch, lies before today, so the receiver must post the
        // reminder.
        NdDataHelper.setLastSignTime(0L);
        SignNotificationHelper.scheduleSignAlarm();
        Intent fired = firedIntent(SignNotificationReceiver.class);
        new SignNotificationReceiver().onReceive(app, fired);
        assertNotNull(shadowOf(notifications).getNotification(SignNotificationHelper.NOTIFICATION_ID));

        // Cleared so the null check below sees only what the second onReceive posts.
        notifications.cancelAll();
        // Now counts as signed today, so the same intent must post nothing.
        NdDataHelper.setLastSignTime(System.currentTimeMillis());
        new SignNotificationReceiver().onReceive(app, fired);
        assertNull(shadowOf(notifications).getNotification(SignNotificationHelper.NOTIFICATION_ID));

        SignNotificationHelper.cancelSignAlarm();
        assertNull(shadowOf(alarms).getNextScheduledAlarm());
    }

    /** A sign-in reminder time already past today (from the app's settings) first comes tomorrow, not at once. */
    @Test
    public void aSignReminderTimeAlreadyPastComesTomorrow() {
        // Midnight has always been reached by the time the test runs, so scheduling must pick
        // tomorrow's midnight and the trigger time must lie in the future.
        AppUtils.setSignTime("00:00");
        SignNotificationHelper.scheduleSignAlarm();
        assertTrue(shadowOf(alarms).getNextScheduledAlarm().triggerAtTime > System.currentTimeMillis());

        SignNotificationHelper.cancelSignAlarm();
        // Puts the sign time back to empty so the midnight setting does not stay for later code.
        AppUtils.setSignTime("");
    }
}
