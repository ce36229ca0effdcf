/*
 * Receives the Android service-binding callbacks, stores the IDownloadService obtained from the
 * binder and then calls the onConnected hook, which is empty here.
 */
package com.tormelin.download;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ServiceBinder.BindListener;

/**
 * Manage client service
 */
public class DownloadServiceConnection implements ServiceConnection, BindListener {

	/**
	 * Null until the first onServiceConnected; onServiceDisconnected does not clear it.
	 */
	private IDownloadService service;

	public final IDownloadService getService() {
		return service;
	}
	
	public void onConnected() {
	}
	
	@Override
	public void onServiceConnected(ComponentName name, IBinder service) {
		Logger.log();
		this.service = IDownloadService.Stub.asInterface(service);
		onConnected();
	}

	@Override
	public void onServiceDisconnected(ComponentName name) {
		Logger.log();
	}

	@Override
	public void onBindResult(boolean result) {
	}
}
