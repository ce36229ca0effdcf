/*
 * Posts a local reminder when a broadcast carries a non-zero notification_flag extra. It clears
 * any notification under id 1236, builds a custom RemoteViews layout with the app icon and a
 * reminder text naming the app, and posts it under the same id. Tapping the reminder starts the
 * Changdu activity as a launcher entry.
 */
package com.tormelin.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.tormelin.R;
import com.tormelin.mainutil.NotificationHelper;
import com.tormelin.realvoice.notify.ListenNotification;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class RepeatNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this,context, intent);
        int notification_flag = intent.getIntExtra("notification_flag", 0);
        // A missing extra reads as 0, so such broadcasts do nothing.
        if (notification_flag == 0) {
            return;
        }

        NotificationManager mNotificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Any earlier reminder under this id is removed before the new one is posted.
        mNotificationManager.cancel(1236);

        String name = context.getString(R.string.app_name);
        String content = context.getString(R.string.local_notification_text, name);
        RemoteViews rv = new RemoteViews(context.getPackageName(),
                R.layout.local_notification_layout);
        rv.setImageViewResource(R.id.image, R.drawable.icon);
        rv.setTextViewText(R.id.text, content);
        // The text colour is picked from ListenNotification.isTextColorDark for this context.
        NotificationHelper.setTextColor(rv, R.id.text, ListenNotification.isTextColorDark(context));

        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setComponent(new ComponentName(context.getPackageName(), Changdu.class.getName()));
        // NEW_TASK is required to start an activity from a receiver's non-activity context.
        // RESET_TASK_IF_NEEDED applies the usual launcher reset rules when the app's task already
        // exists.
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);

        // The two hooks bracket getActivity so the analytics SDK can record both the intent and
        // the resulting PendingIntent.
        PushAutoTrackHelper.hookIntentGetActivity(context,0, notificationIntent, 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0,
                notificationIntent, 0);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent,context, 0, notificationIntent, 0);
        NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(context);
        builder.setSmallIcon(R.drawable.icon);
        builder.setTicker(content);
        builder.setContentTitle(name);
        builder.setContentIntent(pendingIntent);
        builder.setContent(rv);
        Notification notification = builder.build();
        // Assigning flags replaces whatever the builder set. AUTO_CANCEL removes the notification
        // when it is tapped, and ONLY_ALERT_ONCE keeps updates to a showing notification silent.
        notification.flags = Notification.FLAG_SHOW_LIGHTS |
                Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;

        mNotificationManager.notify(1236, notification);
        PushAutoTrackHelper.onNotify(mNotificationManager, 1236, notification);
    }
}
