/*
 * Static helpers that each apply one WebSettings change to a BaseCompatWebView through
 * getSettings, so calls can come in any order and a later call for the same setting wins. A null
 * view throws NullPointerException in every method.
 */
package com.tormelin.widgets.webview;

import android.webkit.WebSettings;

public class WebSettingsHelper {

	public static void setAllowFileAccess(BaseCompatWebView view, boolean enabled) {
		view.getSettings().setAllowFileAccess(enabled);

	}

	public static void setAppCacheEnabled(BaseCompatWebView view, boolean enabled) {
		view.getSettings().setAppCacheEnabled(enabled);

	}

	public static void setAppCacheMaxSize(BaseCompatWebView view, long maxSize) {
		// maxSize is in bytes.
		view.getSettings().setAppCacheMaxSize(maxSize);
	}

	public static void setAppCachePath(BaseCompatWebView view, String path) {
		view.getSettings().setAppCachePath(path);
	}

	public static void setBuiltInZoomControls(BaseCompatWebView view, boolean enabled) {
		view.getSettings().setBuiltInZoomControls(enabled);
	}

	public static void disableCache(BaseCompatWebView view) {
		// LOAD_NO_CACHE sends every load to the network and ignores cached responses.
		view.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	public static void setDatabasePath(BaseCompatWebView view, String path) {
		view.getSettings().setDatabasePath(path);
	}

	public static void setDomStorageEnabled(BaseCompatWebView view, boolean enabled) {
		view.getSettings().setDomStorageEnabled(enabled);
	}

	public static void setGeolocationDatabasePath(BaseCompatWebView view, String path) {
		view.getSettings().setGeolocationDatabasePath(path);
	}

	public static void setGeolocationEnabled(BaseCompatWebView view, boolean enabled) {
		view.getSettings().setGeolocationEnabled(enabled);
	}

	public static void setJavaScriptCanOpenWindowsAutomatically(BaseCompatWebView view, boolean enabled) {
		view.getSettings().setJavaScriptCanOpenWindowsAutomatically(enabled);
	}

	public static void setJavaScriptEnabled(BaseCompatWebView view, boolean enabled) {
		view.getSettings().setJavaScriptEnabled(enabled);
	}

	public static void setNarrowColumnLayout(BaseCompatWebView view) {
		// Fixed to NARROW_COLUMNS; no parameter selects another layout algorithm.
		view.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
	}

	public static void setLoadWithOverviewMode(BaseCompatWebView view, boolean enabled) {
		view.getSettings().setLoadWithOverviewMode(enabled);
	}

	public static void setLoadsImagesAutomatically(BaseCompatWebView view, boolean enabled) {
		view.getSettings().setLoadsImagesAutomatically(enabled);
	}

	public static void setPluginStateOnDemand(BaseCompatWebView view) {
		// Fixed to ON_DEMAND; no parameter selects another plugin state.
		view.getSettings().setPluginState(WebSettings.PluginState.ON_DEMAND);
	}

	public static void setSaveFormData(BaseCompatWebView view, boolean enabled) {
		view.getSettings().setSaveFormData(enabled);
	}

	public static void setSavePassword(BaseCompatWebView view, boolean enabled) {
		view.getSettings().setSavePassword(enabled);
	}

	public static void setSupportMultipleWindows(BaseCompatWebView view, boolean enabled) {
		view.getSettings().setSupportMultipleWindows(enabled);
	}

	public static void setSupportZoom(BaseCompatWebView view, boolean enabled) {
		view.getSettings().setSupportZoom(enabled);
	}

	public static void setUseWideViewPort(BaseCompatWebView view, boolean enabled) {
		view.getSettings().setUseWideViewPort(enabled);
	}

	/**
	 * 设置UA
	 * 
	 * @param view
	 * @param value
	 */
	public static void appendUserAgent(final BaseCompatWebView view, String value) {
		final WebSettings settings = view.getSettings();
		// Reads the current string each time, so repeated calls stack: two calls with " A" end in
		// " A A".
		String userAgentString = settings.getUserAgentString();
		// Appended with no separator, so value should start with a space: "X" plus " App/2" gives
		// "X App/2", and a null value appends the text null.
		userAgentString = userAgentString + value;
		settings.setUserAgentString(userAgentString);
	}
}
