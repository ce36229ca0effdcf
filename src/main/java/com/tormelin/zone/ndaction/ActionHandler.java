/*
 * Routes messages posted to this Android Handler to a Listener on the handler's looper thread:
 * 3100 passes msg.obj to onResult, 3101 calls onCancel, 3102 calls onError, and other codes go to
 * the default Handler behaviour. The Listener methods are empty, so a subclass overrides only what
 * it needs; with no listener set, these three messages are dropped.
 */
package com.tormelin.zone.ndaction;

import android.os.Handler;
import android.os.Message;

public class ActionHandler extends Handler {
	public static final int MSG_RESULT = 3100;
	public static final int MSG_CANCEL = 3101;
	public static final int MSG_ERROR = 3102;
	public static class Listener {
		public void onResult(Object obj) {}
		public void onError() {}
		public void onCancel() {}
	}
	private Listener listener;
	public void setListener(Listener listener) {
		this.listener = listener;
	}
	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_RESULT:
			if (listener != null) {
				listener.onResult(msg.obj);
			}
			break;
		case MSG_CANCEL:
			if (listener != null) {
				listener.onCancel();
			}
			break;
		case MSG_ERROR:
			if (listener != null) {
				listener.onError();
			}
			break;
		default:
			super.handleMessage(msg);
		}
	}
}
