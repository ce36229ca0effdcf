/*
 * Logs phone call activity from broadcasts: an outgoing-call broadcast logs the dialed number from
 * its extra, and any other action registers this receiver's stateListener through PhoneInfo, so
 * that later call-state changes are logged as hang-up, ringing with the caller's number, or
 * answered.
 */
package com.tormelin.realvoice.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.PhoneInfo;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class PhoneStateReceiver extends BroadcastReceiver {

    /**
     * The same listener object is passed on every registration made by this receiver instance;
     * states other than idle, ringing and off-hook fall through the switch without logging.
     */
    PhoneStateListener stateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE:  //空闲状态
                    Logger.d("  挂断");
                    break;
                case TelephonyManager.CALL_STATE_RINGING:  //响铃:来电
                    Logger.d("响铃:来电号码" + incomingNumber);
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK: //通话状态
                    Logger.d("  接听");
                    break;
            }
        }
    };

    @Override
    public void onReceive(Context context, Intent intent) {
        PushAutoTrackHelper.onBroadcastReceiver(this, context, intent);
        Logger.d("action" + intent.getAction());

        // The action is compared exactly, so only the outgoing-call action takes this branch;
        // every other action starts listening for call-state changes.
        if (intent.getAction().equals("android.intent.action.NEW_OUTGOING_CALL")) { //去电
            //取得 去电号码
            Logger.d("call OUT:" + intent.getStringExtra("android.intent.extra.PHONE_NUMBER"));
        } else { //来电
            //监听电话状态改变
            PhoneInfo.listenPhoneState(context, stateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }
    }
}
