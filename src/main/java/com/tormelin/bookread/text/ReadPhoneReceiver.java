/*
 * Forwards phone call state changes to one PhoneCallListener. Each received broadcast registers
 * phoneStateListener with the TelephonyManager for call-state updates. Each update calls onIdle,
 * onRinging or onOffhook on the listener if one is set.
 */
package com.tormelin.bookread.text;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class ReadPhoneReceiver extends BroadcastReceiver {

	
	public interface PhoneCallListener {

		void onIdle();

		void onRinging();

		void onOffhook();
	}

	/**
	 * Set through setListener; while null, updates are dropped.
	 */
	PhoneCallListener listener;

	PhoneStateListener phoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				if (listener != null)
					listener.onIdle();

				break;
			case TelephonyManager.CALL_STATE_RINGING:
				if (listener != null)
					listener.onRinging();

				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				if (listener != null)
					listener.onOffhook();
				break;
			}
		}
	};

	public void setListener(PhoneCallListener listener) {
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		PushAutoTrackHelper.onBroadcastReceiver(this,context,intent);

		TelephonyManager tele = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE); //取得电话管理器实例
		// Every broadcast repeats this call with the same phoneStateListener object.
		tele.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE); //注册电话监听器

	}

}
