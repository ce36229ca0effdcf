/*
 * Owns the listening notification for a playback service and wires its buttons back to player
 * control. The constructor makes broadcast PendingIntents for the play and stop buttons, which the
 * RealVoiceServiceReceiver handles once register has been called. showNotification pushes the book
 * and chapter state into ListenNotification and reposts it with a content intent that opens
 * RealVoiceActivity for that book. unregister should only follow a register, because Android
 * throws when unregistering a receiver that is not registered.
 */
package com.tormelin.realvoice.notify;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.realvoice.service.PlayerControl;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class ListenNotificationController {

    private Service service;

    private ListenNotification notification;
    RealVoiceServiceReceiver receiver;

    public static final int NOTIFICATION_ID = 123322;

    public ListenNotificationController(Service service, PlayerControl control) {
        this.service = service;
        receiver = new RealVoiceServiceReceiver(control);

        Context appContext = service.getApplicationContext();

        Intent playIntent = new Intent(RealVoiceServiceReceiver.ACTION_BUTTON_CLICK);
        playIntent.putExtra(RealVoiceServiceReceiver.EXTRA_BUTTON_ID, RealVoiceServiceReceiver.BUTTON_PLAY);
        // Request codes 2 and 3 keep the play and stop PendingIntents apart. Both intents share
        // one action, and PendingIntent matching ignores extras, so with a single code
        // FLAG_UPDATE_CURRENT would merge them into one PendingIntent that carries the last button
        // id.
        PushAutoTrackHelper.hookIntentGetBroadcast(appContext, RealVoiceServiceReceiver.BUTTON_PLAY, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent playIntent2 = PendingIntent.getBroadcast(appContext, RealVoiceServiceReceiver.BUTTON_PLAY, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(playIntent2, appContext, RealVoiceServiceReceiver.BUTTON_PLAY, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        Intent stopIntent = new Intent(RealVoiceServiceReceiver.ACTION_BUTTON_CLICK);
        stopIntent.putExtra(RealVoiceServiceReceiver.EXTRA_BUTTON_ID, RealVoiceServiceReceiver.BUTTON_STOP);
        PushAutoTrackHelper.hookIntentGetBroadcast(appContext, RealVoiceServiceReceiver.BUTTON_STOP, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent stopIntent2 =  PendingIntent.getBroadcast(appContext, RealVoiceServiceReceiver.BUTTON_STOP, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetBroadcast(stopIntent2, appContext, RealVoiceServiceReceiver.BUTTON_STOP, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        // Posted under id 123323, one above NOTIFICATION_ID. The content intent is null here
        // because showNotification supplies one on each update.
        notification = new ListenNotification(appContext, stopIntent2, playIntent2, null, NOTIFICATION_ID + 1);
    }

    /**
     * stopForeground(true) removes the foreground notification, and the cancel also clears it when
     * it was posted without a service.
     */
    public void stopForegroundNotification() {
        if (service != null) {
            service.stopForeground(true);
        }
        notification.cancelNotification();
    }

    /**
     * Request code 1 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its book id
     * and flag extras on each call, so older notifications open the latest book. CLEAR_TOP
     * together with SINGLE_TOP brings an existing RealVoiceActivity forward instead of stacking a
     * new one.
     */
    public PendingIntent createContentIntent(String bookId, boolean isXimalaya) {

        Context context = service.getApplicationContext();

        Intent intent = new Intent(context, RealVoiceActivity.class);
        intent.putExtra(RealVoiceActivity.ximalayaExtra, isXimalaya);
        intent.putExtra(RealVoiceActivity.bookIdExtra, bookId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PushAutoTrackHelper.hookIntentGetActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        PushAutoTrackHelper.hookPendingIntentGetActivity(pendingIntent, context, 1, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return pendingIntent;
    }

    public void showNotification(String bookId, String bookName,  String chapterName, boolean playing, boolean isXimalaya) {
        notification.setPlaying(playing);
        notification.setChapterName(chapterName);
        notification.setBookName(bookName);
        notification.updateNotification(service, createContentIntent(bookId, isXimalaya));
    }

    public void register() {
        IntentFilter filter = new IntentFilter();
        // Same string as RealVoiceServiceReceiver.ACTION_BUTTON_CLICK, so it must change together
        // with that constant.
        filter.addAction("com.reader.notifications.intent.action.ButtonClick");
        service.registerReceiver(receiver, filter);
    }

    public void unregister() {
        service.unregisterReceiver(receiver);
    }
}
