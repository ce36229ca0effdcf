/*
 * Posts a sign-in reminder under notification id 6666, but only when the broadcast carries a
 * non-zero push_sign_notification_flag and NdDataHelper.needSignIn() returns true. The text is
 * AppUtils.getSignText(), or a string resource formatted with the app name when that is empty.
 * Tapping the reminder opens the Changdu activity through the launcher intent.
 */
package com.tormelin.home;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.NotificationHelper;
import com.tormelin.netprotocol.NdDataHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class SignNotificationReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        int notification_flag = intent.getIntExtra("push_sign_notification_flag", 0);
        if (notification_flag == 0) {
            return;
        }

        // Without a pending sign-in, nothing is cancelled or posted, so an earlier reminder stays
        // as it is.
        if(!NdDataHelper.needSignIn()) {
            return;
        }
        NotificationManager notifiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Any earlier reminder under the same id is removed before the new one is posted.
        notifiManager.cancel(6666);

        String name = context.getString(R.string.app_name);
        String content = AppUtils.getSignText();
        if(TextUtils.isEmpty(content)) {
            content = context.getString(R.string.sign_notification_text, name);
        }

        NotificationCompat.Builder builder = NotificationHelper.createNotificationBuilder(context);
        Intent notificationIntent = new Intent(Intent.ACTION_MAIN);
        notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        notificationIntent.setComponent(new ComponentName(context.getPackageName(), Changdu.class.getName()));
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        PushAutoTrackHelper.hookIntentGetActivity(context,0, notificationIntent, 0);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent,context, 0, notificationIntent, 0);
        builder.setSmallIcon(R.drawable.icon);
        builder.setTicker(content);
        // Unlike the repeat reminder, this one uses the standard layout, so the text is set as
        // content text as well as ticker.
        builder.setContentText(content);
        builder.setContentTitle(name);
        builder.setContentIntent(pendingIntent);

        Notification notification = builder.build();
        notification.flags = Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_AUTO_CANCEL;
        // A failure while posting is printed and swallowed, and the analytics notify hook is then
        // skipped too.
        try {
            notifiManager.notify(6666, notification);
            PushAutoTrackHelper.onNotify(notifiManager, 6666, notification);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
