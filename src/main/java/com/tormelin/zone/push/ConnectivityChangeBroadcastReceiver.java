/*
 * Reacts to connectivity broadcasts by tracking whether mobile data is connected. On each change
 * it reschedules the chapter-push alarm: twice the base interval while mobile data is up, and the
 * base interval otherwise. The last state is kept in a static field and saved under connect_state
 * in SYSTEM_SETTING, so it survives a process restart.
 */
package com.tormelin.zone.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.tormelin.ApplicationInit;
import com.tormelin.download.DownloadHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class ConnectivityChangeBroadcastReceiver extends BroadcastReceiver {


    /**
     * Bit values 1 and 2. Zero means no state has been known yet.
     */
    public static final int STATE_DISCONNECTED = 0x01;
    public static final int STATE_CONNECTED = STATE_DISCONNECTED << 1;

    public static final String connectStateKey = "connect_state";
    public static int lastConnectState = 0;

    @Override
    public void onReceive(final Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        SharedPreferences sp = ApplicationInit.appContext.getSharedPreferences("SYSTEM_SETTING", Context.MODE_PRIVATE);

        // Zero means the state has not been loaded in this process, so the saved value is read
        // once.
        if (lastConnectState == 0) {
            lastConnectState = sp.getInt(connectStateKey, 0);
        }

        int newConnectState = DownloadHelper.isMobileConnected() ? STATE_CONNECTED : STATE_DISCONNECTED;

        if (lastConnectState != newConnectState) {
            lastConnectState = newConnectState;

            long intervalMills = ChapterPushManager.getPushIntervalMillis();
            ChapterPushManager.scheduleRepeatAlarm(lastConnectState == STATE_CONNECTED ? intervalMills << 1 : intervalMills);

            sp.edit().putInt("connect_state", lastConnectState).commit();
        }
    }
}
