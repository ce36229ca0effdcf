/*
 * Builds the About screen from the about layout. It shows the installed version name and switches
 * the update, user-protocol and QR-code rows on or off from AdaptConfig, resources and the device
 * id. The about-us, refund-policy and service-policy entries open in-app browser screens, and
 * every click handler ends by passing its view to the analytics tracker. A result with request
 * code 1 and RESULT_OK opens the returned lastVersionUrl, and the back key is swallowed while the
 * base activity reports it is waiting.
 */
package com.tormelin;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.zone.ShowInfoBrowserActivity;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class AboutActivity extends BaseActivity {

	public static final int REQUEST_CODE_PRIMARY = 2311;
	public static final int REQUEST_CODE_SECONDARY = 2341;
	public static final String HIDE_ABOUT_APP_ID = "3000002289";
	/**
	 * 菜单导航点击事件监听器
	 */
	private View.OnClickListener navClickListener = new View.OnClickListener() {
		@Override
		@SensorsDataInstrumented
		public void onClick(View view) {
			switch (view.getId()) {
				case R.id.about_us_button:
					SimpleBrowserActivity.launch(AboutActivity.this, AppConfig2.aboutUsUrl);
					break;
				case R.id.refund_policy_button://退款政策
					Intent refundIntent = new Intent(AboutActivity.this,ShowInfoBrowserActivity.class);
					refundIntent.putExtra("code_visit_url",AppConfig2.refundPolicyUrl);
					startActivity(refundIntent);
					break;
				case R.id.service_policy_button://服务条约
					Intent serviceIntent = new Intent(AboutActivity.this,ShowInfoBrowserActivity.class);
					serviceIntent.putExtra("code_visit_url",AppConfig2.servicePolicyUrl);
					startActivity(serviceIntent);
					break;
			}
			SensorsDataAutoTrackHelper.trackViewOnClick(view);
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 1 with RESULT_OK is handled. The lastVersionUrl extra is opened with
		// ACTION_VIEW, and FLAG_ACTIVITY_NO_HISTORY keeps the opened activity out of the back
		// stack.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				Uri uri = Uri.parse(bundle.getString("lastVersionUrl"));
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		// The same AdaptConfig visibility is applied to the first divider and, further down, to
		// the update button, so one setting controls the whole update row.
		int show = AdaptConfig.getInstance().getVisibility();
		final LinearLayout line_1 = (LinearLayout) findViewById(R.id.line_1);
		line_1.setVisibility(show);
		if (AdaptConfig.getInstance().isSpecialSort()) {
			findViewById(R.id.about_logo).setVisibility(View.GONE);
			findViewById(R.id.dxb_about).setVisibility(View.VISIBLE);
			findViewById(R.id.homepage).setVisibility(View.GONE);
		}
		final TextView mButtonCheckUpdate = (TextView) findViewById(R.id.check_update_button);
		PackageManager pm = getPackageManager();
		// If the own package cannot be looked up, the version text keeps whatever the layout sets.
		try {
			final PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
			TextView vContent = (TextView) findViewById(R.id.tv_version);
			vContent.setText(pi.versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// A device id that matches HIDE_ABOUT_APP_ID, ignoring case, hides the update row whatever
		// the AdaptConfig value is.
		if (ApplicationInit.deviceId.equalsIgnoreCase(HIDE_ABOUT_APP_ID)) {
			mButtonCheckUpdate.setVisibility(View.GONE);
			line_1.setVisibility(View.GONE);
		} else {
			mButtonCheckUpdate.setVisibility(show);
			mButtonCheckUpdate.setOnClickListener(new View.OnClickListener() {
				@Override
				@SensorsDataInstrumented
				public void onClick(View v) {
					AppUtils.isFrameEnabled(v.hashCode(), 1500);
					SensorsDataAutoTrackHelper.trackViewOnClick(v);
				}
			});

		}

		// This runs after the device-id branch, so a false show_update resource hides the update
		// row even when that branch made it visible.
		if (!getResources().getBoolean(R.bool.show_update)) {
			line_1.setVisibility(View.GONE);
			mButtonCheckUpdate.setVisibility(View.GONE);
		}
		findViewById(R.id.panel_version).setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		final View vUserProtocolLine = findViewById(R.id.line_user_protocol);
		View vUserProtocol = findViewById(R.id.user_protocol);
		final String userProtocolUrl = getResources().getString(R.string.url_user_protocol);
		// An empty user_protocol URL resource hides both the entry and its divider. The click
		// handler checks the URL again before launching.
		vUserProtocol.setVisibility(StringUtil.isEmpty(userProtocolUrl) ? View.GONE : View.VISIBLE);
		vUserProtocolLine.setVisibility(StringUtil.isEmpty(userProtocolUrl) ? View.GONE : View.VISIBLE);
		vUserProtocol.setOnClickListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				if (!TextUtils.isEmpty(userProtocolUrl)) {
					// Appends the client id as query parameters. For example, clientId 12 gives
					// the resource URL followed by ?client_proid=12&mt=4.
					SimpleBrowserActivity.launch(v.getContext(), userProtocolUrl + String.format("?client_proid=%d&mt=4", AppConfig2.clientId));
				}
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});
		int height = getResources().getDisplayMetrics().heightPixels;
		// On screens taller than 854 pixels, the customer-service number gets 1.5 times its top
		// padding, cut to an int, so 15 px becomes 22 px. The other three padding sides stay as
		// they were.
		if (height > 854) {
			View tv = findViewById(R.id.customer_service_tel);
			int y = tv.getPaddingTop();
			int l = tv.getPaddingLeft();
			int r = tv.getPaddingRight();
			int b = tv.getPaddingBottom();
			tv.setPadding(l, (int) (y * 1.5), r, b);
		}

		findViewById(R.id.img_qrcode).setVisibility(getResources().getBoolean(R.bool.show_qrcode) ? View.VISIBLE : View.GONE);

		TextView aboutUsBtn = (TextView) findViewById(R.id.about_us_button);
		LinearLayout line2 = (LinearLayout) findViewById(R.id.line_2);
		TextView refundPolicyBtn = (TextView) findViewById(R.id.refund_policy_button);
		LinearLayout line3 = (LinearLayout) findViewById(R.id.line_3);
		TextView servicePolicyBtn = (TextView) findViewById(R.id.service_policy_button);
		LinearLayout line4 = (LinearLayout) findViewById(R.id.line_4);

		aboutUsBtn.setOnClickListener(navClickListener);
		refundPolicyBtn.setOnClickListener(navClickListener);
		servicePolicyBtn.setOnClickListener(navClickListener);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed while isWaiting() returns true, so the activity is not closed in that
		// state. Other keys, and back otherwise, go to the default handling.
		if (KeyEvent.KEYCODE_BACK == keyCode && isWaiting()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
