/*
 * Bound service that receives Messenger messages and, for MSG_REFRESH, reloads settings through
 * ReadSettings.refresh; other codes are ignored.
 */
package com.tormelin.os;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.tormelin.setting.ReadSettings;

public class ProcessCommunicationService extends Service {

	/**
	 * Static, so it holds the Messenger of the most recently created instance; onBind depends on
	 * onCreate having set it.
	 */
	private static Messenger messenger;

	private IncomingHandler handler;
	
	public static final int MSG_REFRESH = 1;

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new IncomingHandler();
		messenger = new Messenger(handler);
	}

	public static class IncomingHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case MSG_REFRESH: {
				ReadSettings.refresh();
				break;
			}
			default:
				break;
			}
		}
	}

}
