/*
 * Hooks for URL proxying; UrlProxyHolder's composite treats a null from rewriteUrl or resolveProxy
 * as no answer.
 */
package com.tormelin.download.url;

public interface UrlProxyListener {
	public boolean isActive();

	public String rewriteUrl(String url);

	public void onHostChanged(String oldHost, String newHost);

	public String resolveProxy(String url);

	public void onError(String url, Throwable error);
}
