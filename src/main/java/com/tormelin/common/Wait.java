/*
 * Shows a waiting screen that a background thread closes once the static running flag goes false,
 * or after one sleep in one-time mode. The flag is static, so a stopWaiting call from anywhere
 * ends the current wait. onDestroy and the early-exit branch set it back to true for the next
 * wait. The result code comes from EXTRA_RESULT_CODE and defaults to RESULT_OK.
 */
package com.tormelin.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.tormelin.R;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.home.NotificationScheduler;
import com.tormelin.storage.FileUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

public class Wait extends Activity {
	/**
	 * 是否只等待一个间隔
	 */
	public static final String EXTRA_ONE_TIME = "isOneTime";
	/**
	 * 设置等待轮询间隔 单位毫秒
	 */
	public static final String EXTRA_INTERVAL = "param_interval";
	
	public static final String EXTRA_RESULT_CODE = "transferResultCode";

	private boolean isOneTime = false;

	private static boolean running = true;

	/**
	 * Static, so an interval passed once stays in effect for later waits that do not pass
	 * EXTRA_INTERVAL.
	 */
	private static int interval = 500; // 毫秒

	public static void stopWaiting() {
		running = false;
	}

	public static boolean isRunning() {
		return running;
	}

	public static void start(Context c) {
		start(c, null, false);
	}
	
	/**
	 * A null context does nothing. Extras are copied only from a non-empty bundle. NEW_TASK lets a
	 * non-activity Context start the screen.
	 */
	public static void start(Context c, Bundle bundle, boolean isOneTime) {
		if (c != null) {
			Intent intent = new Intent(c, Wait.class);
			if (bundle != null && !bundle.isEmpty())
				intent.putExtras(bundle);
			intent.putExtra(EXTRA_ONE_TIME, isOneTime);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(intent);
		}
	}

	public static void startOneTime(Context context) {
		start(context, null, true);
	}
	
	@Override
	public void finish() {
		super.finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.waiting_layout);
		setProgressBarVisibility(true);
		isOneTime = getIntent().getBooleanExtra(EXTRA_ONE_TIME, false);

		// An absent or zero interval keeps the previous value.
		if (getIntent().getExtras() != null && getIntent().getExtras().getInt(EXTRA_INTERVAL) != 0) {
			interval = getIntent().getExtras().getInt(EXTRA_INTERVAL);
		}
		// If stopWaiting ran before this screen was created, the flag is reset and the screen
		// closes at once.
		if (running) {
			new Thread() {
				public void run() {
					try {
						// The flag is checked once per sleep, so with the default 500 ms the
						// screen can close up to about 500 ms after stopWaiting. In one-time mode
						// the loop exits after the first sleep.
						while (running) {
							Thread.sleep(interval);
							if (isOneTime) {
								break;
							}
						}
						setResult(getIntent().getIntExtra(EXTRA_RESULT_CODE, Activity.RESULT_OK), getIntent());
						finish();
					} catch (Exception e) {
						Logger.d(e);
					}
				}
			}.start();
		} else {
			Wait.running = true;
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Wait.running = true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (ActivityStack.getInstance().top() instanceof FileBrowser 
					|| ActivityStack.getInstance().top() instanceof BookShelfActivity) {
				if (FileUtils.isScanEnabled()) {
					FileUtils.stopScanning();
				} else {
					stopWaiting();
				}
			} else
				stopWaiting();
		}
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Calls NotificationScheduler.cancelRepeat each time this screen resumes.
		NotificationScheduler.cancelRepeat();
	}
	@Override
	@SensorsDataInstrumented
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		PushAutoTrackHelper.onNewIntent(this, intent);
	}
}
