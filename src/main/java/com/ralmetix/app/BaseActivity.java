/*
 * Base screen for the payment pages. It runs a network check before creation, saves and restores
 * ReadSettings along with the instance state, and hides the waiting indicator on pause. It also
 * wires the optional title back and close buttons and shows pay error toasts. Whether leaving
 * reports a needQuitOrNot extra to the caller depends on shouldQuit, which reads needQuit by
 * default and may be overridden. onBeforeQuit is an empty hook that subclasses fill in.
 */
package com.ralmetix.app;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import app.config.AppConfig;
import app.util.NetworkChecker;

import com.tormelin.setting.ReadSettings;
import com.tormelin.common.ToastHelper;
import com.ralmetix.android.lib.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class BaseActivity extends com.tormelin.frame.activity.BaseActivity {

	/**
	 * Only the close button sets this to true; a subclass may set it so that back exits also
	 * report needQuitOrNot.
	 */
	protected boolean needQuit = false;

	protected View titleCloseView;

	protected View titleBackView;

	protected TextView titleView;

	private boolean closeClicked;

	protected AnimationDrawable loadingAnimation;

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the down action of the back key is handled here; when shouldQuit is false, the key
		// falls through to the superclass handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				onBeforeQuit();
				if (shouldQuit()) {
					Intent intent = new Intent();
					intent.putExtra("needQuitOrNot",true);        				
					setResult(RESULT_OK, intent);
	                finish();
	                return true;
				}
			}  
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onPause() {
		hideWaiting();
		super.onPause();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		NetworkChecker.check(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
        // Reads back what saveState wrote in onSaveInstanceState, after the superclass has
        // restored its own state.
        ReadSettings.getInstance().restoreState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
        ReadSettings.getInstance().saveState(outState);
	}

	/**
	 * Does nothing when the layout has no title_back view. On click the activity finishes either
	 * way; only when shouldQuit is true does it first set RESULT_OK with needQuitOrNot set to
	 * true.
	 */
	protected void setupBackButton() {
		View payBack = findViewById(R.id.title_back);
		if (payBack != null) {
			payBack.setVisibility(View.VISIBLE);
			payBack.setOnClickListener(new View.OnClickListener() {
				@SensorsDataInstrumented
				@Override
				public void onClick(View v) {
					if (shouldQuit()) {
						Intent intent = new Intent();
						intent.putExtra("needQuitOrNot",true);        				 
						setResult(RESULT_OK, intent);
						finish();
					} else {
						finish();
					}
					onBeforeQuit();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}
	}
	/**
	 * Close sets needQuit first, so with the default shouldQuit the first branch is taken. Both
	 * branches use result code 101, and the needQuitOrNot extra is added only in the shouldQuit
	 * branch.
	 */
	protected void setupCloseButton() {
		View payClose = findViewById(R.id.title_close);
		if (payClose != null) {
			payClose.setVisibility(View.VISIBLE);
			payClose.setOnClickListener(new View.OnClickListener() {
				@SensorsDataInstrumented
				@Override
				public void onClick(View v) {
					closeClicked = true;
					needQuit = true;
					
					if (shouldQuit()) {
						Intent intent = new Intent();
						intent.putExtra("needQuitOrNot",true);        				
						setResult(101, intent);
						finish();
					} else {
						setResult(101);
						finish();
					}
					
					onBeforeQuit();
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});
		}
	}
	/**
	 * Looks up title_textview once and caches it. If the view is missing or is not a TextView it
	 * returns null and tries the lookup again on the next call.
	 */
	protected TextView getTitleTextView() {

		if (titleView == null) {
			View view = findViewById(R.id.title_textview);
			if (view instanceof TextView) {
				titleView = (TextView) view;
			}
		}

		return titleView;
	}


	public void dismissWaiting() {

		hideWaiting();
	}

	protected boolean shouldQuit() {
		return this.needQuit;
	}

	/**
	 * Does nothing when the layout has no title TextView.
	 */
	protected void setTitle(String title) {

		TextView tv = getTitleTextView();
		if (tv != null) {
			tv.setText(title);
		}
	}

	
	protected void onBeforeQuit()
	{
		
	}

	protected void setupTitleButtons() {

		setupBackButton();
		setupCloseButton();
	}
	
	/**
	 * Maps an error code to a string resource, shows it as a short toast and records it through
	 * AppConfig.setResult with code -1. Codes -6 and -7 share the read-error text, and any
	 * unlisted code, for example -5, keeps the connect-to-server-failed default.
	 */
	public void showPayError(int iPayError) {
		int errStrResId = R.string.ipay_connect_to_server_failed;
		switch (iPayError) {
		case -6:
			errStrResId = R.string.ipay_net_read_error;
			break;
		case -2:
			errStrResId = R.string.ipay_net_param_error;
			break;
		case -3:
			errStrResId = R.string.ipay_net_memory_error;
			break;
		case -4:
			errStrResId = R.string.ipay_net_file_error;
			break;
		case -7:
			errStrResId = R.string.ipay_net_read_error;
			break;
		case -100:
			errStrResId = R.string.ipay_net_internal_error;
			break;
		}

		String errMsg = getString(errStrResId);
		ToastHelper.queueShortText(errMsg);
		AppConfig.setResult(-1, errMsg);
	}
	protected void startActivityByClass(Class<?> clazz) {
		Intent intent = new Intent(this, clazz);
		startActivity(intent);
	}

	/**
	 * Implicit intent: startActivity throws ActivityNotFoundException if no activity handles the
	 * action.
	 */
	protected void startActivityByAction(String action) {
		Intent intent = new Intent(action);
		startActivity(intent);
	}

	protected void startActivityForResultByAction(String action, int requestCode) {
		Intent intent = new Intent(action);
		startActivityForResult(intent, requestCode);
	}
}
