package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;

/**
 * Receives headset media-button presses and passes each press on inside the app as broadcast
 * action {@link #ACTION_MEDIA_BUTTON}, which the earphone listeners watch.
 */
public class MediaButtonReceive extends BroadcastReceiver {

    public static final String ACTION_MEDIA_BUTTON = "com.tormelin.action.MEDIA_BUTTON";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_MEDIA_BUTTON.equals(intent.getAction())) {
            return;
        }
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
            context.sendBroadcast(new Intent(ACTION_MEDIA_BUTTON).setPackage(context.getPackageName()));
        }
    }
}
