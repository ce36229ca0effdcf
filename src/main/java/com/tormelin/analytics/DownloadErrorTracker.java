/*
 * Receives URL proxy callbacks. An error becomes a network-error report carrying the URL, an error
 * code, a message and an action ID read from the query string. Host changes, URL rewriting, the
 * active check and proxy lookup are handed to ProxyEvents, with this listener passed along.
 */
package com.tormelin.analytics;

import android.net.Uri;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.download.ConnectException;
import com.tormelin.download.url.ProxyEvents;
import com.tormelin.download.url.UrlProxyListener;

public class DownloadErrorTracker implements UrlProxyListener {
    @Override
    public void onError(String url, Throwable error) {

        String msg = "";
        String actionId = "";

        // Tries the "ActionID", "actionId" and "actionid" query parameters in turn; if the URL
        // fails to parse, the ID stays empty.
        try {
            Uri uri = Uri.parse(url);
            actionId = uri.getQueryParameter("ActionID");
            if (StringUtil.isEmpty(actionId)) {
                actionId = uri.getQueryParameter("actionId");
            }
            if (StringUtil.isEmpty(actionId)) {
                actionId = uri.getQueryParameter("actionid");
            }
        } catch (Exception ex) {
            // ignore
        }

        // Other throwables are reported with code 0 and an empty message.
        int errorCode = 0;
        if (error instanceof ConnectException) {
            ConnectException ex = (ConnectException) error;
            errorCode = ex.code;
            msg = ex.errorMessage;
        }

        AnalyticsReporter.reportNetworkError(url, errorCode, msg, actionId, error);
    }

    @Override
    public void onHostChanged(String err, String changed) {
        ProxyEvents.logEvent(this, err, changed);
    }

    @Override
    public String rewriteUrl(String url) {

        return ProxyEvents.lookupUrl(this, url);
    }

    @Override
    public boolean isActive() {
        return ProxyEvents.isEnabled(this);
    }

    @Override
    public String resolveProxy(String host) {
        return ProxyEvents.lookupProxy(this, host);
    }
}
