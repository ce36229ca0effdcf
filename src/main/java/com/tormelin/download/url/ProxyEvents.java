/*
 * Static hooks for proxy listeners; every method has an empty body, so logging does nothing, both
 * lookups return null and isEnabled returns false.
 */
package com.tormelin.download.url;

public final class ProxyEvents {
	public static void logError(UrlProxyListener proxyListener, String url, Throwable error) {

	}

	public static void logEvent(UrlProxyListener proxyListener, String url, String result) {

	}

	public static String lookupProxy(UrlProxyListener proxyListener, String url) {
		return null;
	}

	public static String lookupUrl(UrlProxyListener proxyListener, String url) {
		return null;
	}

	public static boolean isEnabled(UrlProxyListener proxyListener) {
		return false;
	}
}
