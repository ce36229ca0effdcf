/*
 * Hosts a web page for the proxy order flow and reports back to the caller whether the user now
 * holds a valid order. startUnionProxy builds the page URL through UrlProxyManager and starts this
 * activity for a result; onCreate configures cookies and the ProgressWebView and loads it. On
 * close, syncCookies reads the page's cookies, pulls the phone number and order_state out of them,
 * sets RESULT_OK for a valid state and hands the state to UrlProxyManager.updateOrderState.
 */
package com.tormelin.download.url;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.skin.SkinManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class UnionProxyViewActivity extends BaseActivity {

	public static final int REQUEST_CODE = 313179085;

	ProgressWebView webView;
	NavigationBar navigationBar;

	private View placeholderView;

	/**
	 * Updated on each finished page and read by closeActivity to choose which cookies to inspect.
	 */
	public String currentUrl;

	String initialUrl = "";

	private void initViews() {
		webView = (ProgressWebView) findViewById(R.id.webview);
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
	}

	private void closeActivity() {
		// Must run before finish() so the setResult(RESULT_OK) inside syncCookies reaches the
		// caller's onActivityResult.
		syncCookies(currentUrl);

		if (webView != null)
			webView.destroy();

		finish();
	}

	private void syncCookies(String url) {
		String cookies = CookieManager.getInstance().getCookie(url);
		// When the current page has no cookies, a fixed fallback URL's cookies are tried; if those
		// are empty too, nothing is reported.
		if (TextUtils.isEmpty(cookies)) {
			cookies = CookieManager.getInstance().getCookie(
					"http://203.0.113.10:16001/subok");
			if (TextUtils.isEmpty(cookies))
				return;
		}

		String phoneNumber = getPhoneFormCookieStr(cookies);
		String orderState = getStateCookieStr(cookies);

		// An empty phone number skips both the result and the state update, so an order state
		// alone is not enough.
		if (!StringUtil.isEmpty(phoneNumber)) {
			if (UrlProxyManager.isValidState(orderState)) {
				setResult(RESULT_OK);
			}
			UrlProxyManager.getInstance().updateOrderState(orderState);
		}
	}

	public static final void startUnionProxy(Activity activity) {
		String url = UrlProxyManager.getInstance().buildWebUrl(activity);
		Intent intent = new Intent(activity, UnionProxyViewActivity.class);
		intent.putExtra("url", url);
		activity.startActivityForResult(intent, REQUEST_CODE);
	}

	/**
	 * Takes the text from the first 'phonenum=' up to the next ';'. E.g. 'a=1; phonenum=123; b=2'
	 * gives '123'; with no later semicolon, substring throws and the value keeps its key, e.g.
	 * 'phonenum=123'.
	 */
	public String getPhoneFormCookieStr(String cookieStr) {
		if (TextUtils.isEmpty(cookieStr))
			return "";

		String value = "";
		int phoneNumIndex = cookieStr.indexOf("phonenum=");
		if (phoneNumIndex >= 0) {
			value = cookieStr.substring(phoneNumIndex);
			try {
				value = value.substring("phonenum=".length(), value.indexOf(";"));
			} catch (Exception e) {
				// 没有分号时保留原值
			}
		}
		return value;
	}

	/**
	 * Unlike the other cookie readers, a missing ';' is handled by reading to the end, so 'x=1;
	 * order_state=2' gives '2'. The result is never null, which isValidState needs because it
	 * switches on the string.
	 */
	public String getStateCookieStr(String cookieStr) {
		if (TextUtils.isEmpty(cookieStr))
			return UrlProxyManager.DEFAULT_VALUE;

		String value = UrlProxyManager.DEFAULT_VALUE;
		int index = cookieStr.indexOf("order_state=");
		if (index >= 0) {
			value = cookieStr.substring(index);
			int stateEndIndex = value.indexOf(";");
			if (stateEndIndex == -1)
				stateEndIndex = value.length();
			value = value.substring("order_state=".length(),
					stateEndIndex);
		}
		return value;
	}

	public String getchannelIdCookieStr(String cookieStr) {
		if (TextUtils.isEmpty(cookieStr))
			return "";

		String value = "";
		int index = cookieStr.indexOf("channelId=");
		if (index >= 0) {
			value = cookieStr.substring(index);
			try {
				value = value.substring("channelId=".length(), value.indexOf(";"));
			} catch (Exception e) {
				// 没有分号时保留原值
			}
		}
		return value;
	}

	public String getPasswordCookieStr(String cookieStr) {
		if (TextUtils.isEmpty(cookieStr))
			return "";

		String value = "";
		int index = cookieStr.indexOf("password=");
		if (index >= 0) {
			value = cookieStr.substring(index);
			try {
				value = value.substring("password=".length(), value.indexOf(";"));
			} catch (Exception e) {
				// 没有分号时保留原值
			}
		}
		return value;
	}

	@TargetApi(11)
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.union_proxy_view_activity);

		initViews();

		CookieManager cookieManager = CookieManager.getInstance();
		// On API 23 and later, setAcceptThirdPartyCookies is called by reflection so the page's
		// third-party cookies are stored, and failures are only logged; older versions just enable
		// cookies globally.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			try {
				// 通过反射允许第三方Cookie
				CookieManager.class.getMethod("setAcceptThirdPartyCookies", WebView.class, boolean.class).invoke(cookieManager, webView, true);
			} catch (Throwable e) {
				Logger.d(e);
			}
		} else {
			cookieManager.setAcceptCookie(true);
		}

		navigationBar.setUpLeftListener(new View.OnClickListener() {
			@Override
			@SensorsDataInstrumented
			public void onClick(View v) {
				// Goes back through the page history first and closes only when there is no
				// history left.
				if (webView != null && webView.canGoBack())
					webView.goBack();
				else
					closeActivity();
				SensorsDataAutoTrackHelper.trackViewOnClick(v);
			}
		});

		navigationBar.setUpRightView(0, R.string.close,
				R.drawable.btn_topbar_edge_selector, new View.OnClickListener() {
					@Override
					@SensorsDataInstrumented
					public void onClick(View v) {
						closeActivity();
						SensorsDataAutoTrackHelper.trackViewOnClick(v);
					}
				});

		navigationBar.setUpRightViewBg(SkinManager.getInstance().getDrawable(
				"btn_topbar_edge_selector"));

		initialUrl = getIntent().getStringExtra("url");

		// 开启JavaScript
		webView.getSettings().setJavaScriptEnabled(true);

		webView.setDownloadListener(new DownloadListener() {
			@Override
			public void onDownloadStart(String url, String userAgent,
					String contentDisposition, String mimetype,
					long contentLength) {
				if (url == null || !url.startsWith("http://"))
					return;
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setData(Uri.parse(url));
				startActivity(intent);
			}
		});
		webView.getSettings().setAllowFileAccess(true);
		// 设置webview可以支持页面缩放
		webView.getSettings().setBuiltInZoomControls(true);
		//关闭webview的缩放控制按钮
		try {
			webView.getSettings().setDisplayZoomControls(false);
		} catch (Throwable throwable) {
			Logger.d(throwable);
		}
		// 不使用缓存
		webView.getSettings().setCacheMode(2);
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setGeolocationEnabled(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				currentUrl = url;
				super.onPageFinished(view, url);
				navigationBar.setTitle(view.getTitle());
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				navigationBar.setTitle(view.getTitle());
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				// 页面加载错误上报
				AnalyticsReporter.reportWebViewError(failingUrl, errorCode,
						description);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads each link in this same view and returns true, so navigation stays inside
				// this WebView.
				view.loadUrl(url);
				SensorsDataAutoTrackHelper.loadUrl2(view, url);
				return true;
			}
		});

		webView.loadUrl(initialUrl);
		SensorsDataAutoTrackHelper.loadUrl2(webView, initialUrl);
		// Set right away so that closing before the first page finishes still has a URL for the
		// cookie lookup.
		currentUrl = initialUrl;
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK) {
			return super.onKeyDown(keyCode, event);
		}
		// Same rule as the left navigation button. The back key is always consumed, and closing
		// goes through closeActivity so cookies are synced first.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
		} else {
			closeActivity();
		}
		return true;
	}

}
