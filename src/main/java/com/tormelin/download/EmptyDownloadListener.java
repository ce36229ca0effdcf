/*
 * Extends IDownloadClient.Stub, so an instance can be handed across a binder, for example to
 * registerCallback in NewDownloadPanel. That panel overrides only onStart, onPause, onResume and
 * onFinish and inherits the rest from here.
 */
package com.tormelin.download;

import android.os.RemoteException;

/**
 * Download callback whose methods do nothing; subclasses override the ones they need.
 */
public class EmptyDownloadListener extends IDownloadClient.Stub {

	/**
	 * NewDownloadPanel's override reads percent as tenths of a percent and divides it by 10.
	 */
	@Override
	public void onStart(int type, String id, int percent)
			throws RemoteException {
		
	}

	@Override
	public void onFail(int type, String id) throws RemoteException {
		
	}

	@Override
	public void onFinish(int type, String id) throws RemoteException {
		
	}

	@Override
	public void onPause(int type, String id) throws RemoteException {
		
	}

	@Override
	public void onResume(int type, String id) throws RemoteException {
		
	}

	@Override
	public void onAllFinished() throws RemoteException {
		
	}

	@Override
	public void onError(int type, String id) throws RemoteException {
		
	}

	@Override
	public void onCancel(int type, String id) throws RemoteException {
		
	}

	@Override
	public void onProgress(int type, String id, long finish, long total)
			throws RemoteException {
		
	}

	@Override
	public void onSize(int type, final String id, final long total)
			throws RemoteException {
		
	}
	
}
