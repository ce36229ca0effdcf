/*
 * Keeps one process-wide UrlProxyListener that fans calls out to a list of listeners. getListener
 * returns null until setListeners runs, and each call replaces the previous composite.
 */
package com.tormelin.download.url;

public class UrlProxyHolder {
	static UrlProxyListener listener;

	public static UrlProxyListener getListener() {
		return listener;
	}
	
	/**
	 * 将多个监听器组合为一个监听器
	 * @param listeners
	 */
	public static void setListeners(final UrlProxyListener... listeners) {
		listener = new UrlProxyListener() {
			
			@Override
			public void onHostChanged(String oldHost, String newHost) {
				for (UrlProxyListener urlProxyListener : listeners) {
					if (urlProxyListener != null) 
						urlProxyListener.onHostChanged(oldHost, newHost);
				}
			}
			
			@Override
			public void onError(String url, Throwable error) {
				for (UrlProxyListener urlProxyListener : listeners) {
					if (urlProxyListener != null) 
						urlProxyListener.onError(url, error);
				}
			}
			
			// Listeners are tried in argument order; the first active one that returns non-null
			// wins, otherwise the URL passes through unchanged. E.g. with (A, B), where A is
			// inactive and B returns null, the original URL comes back.
			@Override
			public String rewriteUrl(String url) {
				for (UrlProxyListener urlProxyListener : listeners) {
					if  (urlProxyListener.isActive()) {
						String newUrl = urlProxyListener.rewriteUrl(url);
						if (newUrl != null)
							return newUrl;
					}
				}
				return url;
			}
			
			@Override
			public boolean isActive() {
				for (UrlProxyListener urlProxyListener : listeners) {
					if  (urlProxyListener.isActive()) {
						return true;
					}
				}
				return false;
			}
			
			// Like rewriteUrl but ignores isActive, and returns null when no listener answers.
			@Override
			public String resolveProxy(String url) {
				for (UrlProxyListener urlProxyListener : listeners) {
					if (urlProxyListener != null) {
						String proxy = urlProxyListener.resolveProxy(url);
						if (proxy != null)
							return proxy;
					}
				}
				return null;
			}
		};
	}
}
