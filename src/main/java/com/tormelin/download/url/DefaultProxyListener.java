/*
 * A UrlProxyListener that always reports itself active, leaves URL rewriting to others, resolves
 * proxies through AppUtils.replaceHostByMapping, and reports host swaps by their bare host names.
 */
package com.tormelin.download.url;

import com.tormelin.mainutil.AppUtils;

import java.net.URL;

public class DefaultProxyListener implements UrlProxyListener {
	@Override
	public boolean isActive() {
		return true;
	}

	@Override
	public String rewriteUrl(String url) {
		// Returning null lets UrlProxyHolder's composite move on to the next active listener.
		return null;
	}

	@Override
	public void onHostChanged(String oldHost, String newHost) {
		try {
			AppUtils.reportUrlReplace((new URL(oldHost)).getHost(), (new URL(newHost)).getHost());
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}

	@Override
	public String resolveProxy(String url) {
		return AppUtils.replaceHostByMapping(url);
	}

	@Override
	public void onError(String url, Throwable error) {
		ProxyEvents.logError(this, url, error);
	}
}
