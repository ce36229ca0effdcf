package com.tormelin.widgets.webview;

import android.webkit.WebSettings;

/**
 * Static setters over view.getSettings(); each call changes the settings of that one view only.
 */
public class WebSettingsHelper {

	public static void setAllowFileAccess2(BaseCompatWebView view, boolean boolean1) {
		view.getSettings().setAllowFileAccess(boolean1);

	}

	public static void setAppCacheEnabled2(BaseCompatWebView view, boolean arg0) {
		view.getSettings().setAppCacheEnabled(arg0);

	}

	public static void setAppCacheMaxSize2(BaseCompatWebView view, long arg0) {
		view.getSettings().setAppCacheMaxSize(arg0);
	}

	public static void setAppCachePath2(BaseCompatWebView view, String arg0) {
		view.getSettings().setAppCachePath(arg0);
	}

	public static void setBuiltInZoomControls2(BaseCompatWebView view, boolean arg0) {
		view.getSettings().setBuiltInZoomControls(arg0);
	}

	/**
	 * LOAD_NO_CACHE sends every load to the network rather than serving it from the cache.
	 */
	public static void disableCache(BaseCompatWebView view) {
		view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	public static void setDatabasePath2(BaseCompatWebView view, String arg0) {
		view.getSettings().setDatabasePath(arg0);
	}

	public static void setDomStorageEnabled2(BaseCompatWebView view, boolean arg0) {
		view.getSettings().setDomStorageEnabled(arg0);
	}

	public static void setGeolocationDatabasePath2(BaseCompatWebView view, String arg0) {
		view.getSettings().setGeolocationDatabasePath(arg0);
	}

	public static void setGeolocationEnabled2(BaseCompatWebView view, boolean arg0) {
		view.getSettings().setGeolocationEnabled(arg0);
	}

	public static void setJavaScriptCanOpenWindowsAutomatically2(BaseCompatWebView view, boolean arg0) {
		view.getSettings().setJavaScriptCanOpenWindowsAutomatically(arg0);
	}

	public static void setJavaScriptEnabled2(BaseCompatWebView view, boolean arg0) {
		view.getSettings().setJavaScriptEnabled(arg0);
	}

	public static void setNarrowColumnLayout(BaseCompatWebView view) {
		view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	}

	public static void setLoadWithOverviewMode2(BaseCompatWebView view, boolean arg0) {
		view.getSettings().setLoadWithOverviewMode(arg0);
	}

	public static void setLoadsImagesAutomatically2(BaseCompatWebView view, boolean arg0) {
		view.getSettings().setLoadsImagesAutomatically(arg0);
	}

	public static void setPluginStateOnDemand(BaseCompatWebView view) {
		view.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
	}

	public static void setSaveFormData2(BaseCompatWebView view, boolean arg0) {
		view.getSettings().setSaveFormData(arg0);
	}

	public static void setSavePassword2(BaseCompatWebView view, boolean arg0) {
		view.getSettings().setSavePassword(arg0);
	}

	public static void setSupportMultipleWindows2(BaseCompatWebView view, boolean arg0) {
		view.getSettings().setSupportMultipleWindows(arg0);
	}

	public static void setSupportZoom2(BaseCompatWebView view, boolean arg0) {
		view.getSettings().setSupportZoom(arg0);
	}

	public static void setUseWideViewPort2(BaseCompatWebView view, boolean arg0) {
		view.getSettings().setUseWideViewPort(arg0);
	}

	/**
	 * 设置UA
	 * 
	 * @param view
	 * @param value
	 */
	public static void appendUserAgent(final BaseCompatWebView view, String value) {
		// Appends to the current agent string instead of replacing it, so calling twice adds the
		// value twice. No separator is inserted, so the value must bring its own leading space. A
		// null value appends the text "null".
		final WebSettings settings = view.getSettings();
		String userAgentString = settings.getUserAgentString();
		userAgentString = userAgentString + value;
		settings.setUserAgentString(userAgentString);
	}
}
