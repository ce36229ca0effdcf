/*
 * Downloads one file, named by the starting intent's "url", "path" and "file" extras, into a
 * directory and then stops the service. Each start first checks that the file name resolves inside
 * the directory. It then runs the download on a background executor, writing into "temp.cache"
 * under that directory. The callback built for that start renames or deletes the temp file and
 * posts stopSelf to the handler created in onCreate.
 */
package com.tormelin.download;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.tormelin.thread.ThreadPools;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;
import java.io.IOException;

public class DownZipService extends Service {

	private DownloadFactory.DownloadCallback<Integer> callback;
	Handler handler;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		handler = new Handler();
	}

	@Override
	public void onStart(final Intent intent, int startId) {
		PushAutoTrackHelper.onServiceStart(this, intent, startId);
		super.onStart(intent, startId);
		if (intent == null) {
			return;
		}
		final String stringExtra = intent.getStringExtra("url");
		final String path = intent.getStringExtra("path");
		final String tempPath = path + File.separator + "temp.cache";
		final String fileName = intent.getStringExtra("file");
		// Rejects names that leave the directory once resolved. For example, path "/data/d" with
		// file "../x" resolves to "/data/x", which fails the prefix test, so the service stops
		// before any download.
		if (!isInside(new File(path), new File(path + File.separator + fileName))) {
			stopSelf();
			return;
		}
		callback = new DownloadFactory.DownloadCallback<Integer>() {

			@Override
			public void onSuccess(Integer data, String uri) {
				// the download goes to a temporary file first and is renamed once complete
				File file = new File(tempPath);
				file.renameTo(new File(path + File.separator + fileName));
				handler.post(new Runnable() {

					@Override
					public void run() {
						DownZipService.this.stopSelf();
					}
				});
			}

			@Override
			public void onError(int errorCode, Exception e) {
				new File(tempPath).delete();
				handler.post(new Runnable() {

					@Override
					public void run() {
						DownZipService.this.stopSelf();
					}
				});
			}
		};
		final DownloadFactory.DownloadCallback<Integer> downloadCallback = callback;
		ThreadPools.backgroundExecutor.execute(new Runnable() {

			@Override
			public void run() {
				// The callback built above receives the result, and it is the one place where the
				// temp file is renamed or removed.
				DownloadHelper.getGetDownloader().downloadEncoded(stringExtra, tempPath, false, downloadCallback, 0);
			}
		});
	}

	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
	 * trailing separator stops a sibling such as "/data/dd" passing as inside "/data/d". A target
	 * equal to the directory itself also fails, and an IOException counts as outside.
	 */
	private static boolean isInside(File dir, File target) {
		try {
			String base = dir.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.getCanonicalPath().startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
}
