/*
 * Cookie utilities; syncCookies creates the CookieSyncManager singleton before calling
 * getInstance, which would otherwise throw, then flushes cookies.
 */
package com.tormelin.widgets.webview;

import android.content.Context;
import android.webkit.CookieSyncManager;

public class CookieHelper {

	public static void setCookiesEnabled(boolean accept) {

	}

	public static void initCookies(Context context) {

	}

	
	@SuppressWarnings("deprecation")
	public static void syncCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieSyncManager.getInstance().sync();
	}

}
