/*
 * Receives the notification button broadcasts and forwards them to the PlayerControl it was built
 * with. Play calls resetPlayer and stop calls stop.
 */
package com.tormelin.realvoice.notify;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tormelin.realvoice.service.PlayerControl;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class RealVoiceServiceReceiver extends BroadcastReceiver{
    public static final String ACTION_BUTTON_CLICK = "com.reader.notifications.intent.action.ButtonClick";
    public static final String EXTRA_BUTTON_ID = "INTENT_BUTTONID_TAG";

    public static final int BUTTON_PLAY = 2;
    public static final int BUTTON_STOP = 3;

    private PlayerControl service;

    public RealVoiceServiceReceiver(PlayerControl service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        String action = intent.getAction();
        // A missing button id reads as 0, which matches no case and is ignored, as are any other
        // ids.
        int btnId = intent.getIntExtra(EXTRA_BUTTON_ID, 0);
        if (action.equals(ACTION_BUTTON_CLICK)) {
            switch (btnId) {
                case BUTTON_PLAY:
                    service.resetPlayer();
                    break;
                case BUTTON_STOP:
                    service.stop();
                    break;
            }
        }
    }
}
