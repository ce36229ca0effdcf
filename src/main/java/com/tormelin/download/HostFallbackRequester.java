/*
 * Decorates another HttpRequester so each GET or POST may first go to a URL rewritten by the
 * UrlProxyListener, and then, once, to a fallback URL from resolveProxy when the first attempt
 * fails. Both public methods funnel into requestWithFallback, which sends each attempt through
 * dispatch.
 */
package com.tormelin.download;

import android.net.Uri;

import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.download.url.UrlProxyListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

public class HostFallbackRequester implements HttpRequester {

    /**
     * Taken from TestConfig's force-retry flag; while true, the fallback is tried even after a
     * success, and oldHost/replaceHost headers are added.
     */
    public boolean debug;

    private HttpRequester delegate;

    private UrlProxyListener urlResolver;

    public HostFallbackRequester(HttpRequester delegate, UrlProxyListener urlResolver) {
        this.delegate = delegate;
        this.urlResolver = urlResolver;
        this.debug = TestConfig.getInstance().isForceRetry();
    }

    /**
     * Entries are put into the caller's headers map, so it must be mutable and the caller sees
     * what was added.
     */
    private InputStream requestWithFallback(String method, String originUrl, Map<String, String> headers, String contentType, byte[] body) throws IOException {
        String url = originUrl;
        if (urlResolver != null && urlResolver.isActive()) {
            String targetUrl = urlResolver.rewriteUrl(originUrl);
            if (!StringUtil.isEmpty(targetUrl) && !originUrl.equals(targetUrl)) {
                url = targetUrl;
                if (debug) {
                    Uri uri = Uri.parse(originUrl);
                    headers.put("oldHost", uri.getHost() + ":" + uri.getPort());
                }
            }
        }

        InputStream result = null;
        IOException error = null;
        try {
            result = dispatch(method, url, headers, contentType, body);
        } catch (IOException e) {
            error = e;
            Logger.d(error);
        }

        if (result != null && !debug) return result;

        // 重试机制
        if (urlResolver != null && urlResolver.isActive()) {
            String retryUrl = urlResolver.resolveProxy(url);
            if (!StringUtil.isEmpty(retryUrl) && !retryUrl.equals(url)) {
                Uri uri = Uri.parse(url);
                // The host of the URL just tried is sent as the Host header while the request
                // itself goes to retryUrl.
                headers.put("Host", uri.getHost());
                if (debug) {
                    Uri newHost = Uri.parse(retryUrl);
                    headers.put("oldHost", uri.getHost() + ":" + uri.getPort());
                    headers.put("replaceHost", newHost.getHost() + ":" + newHost.getPort());
                }
                urlResolver.onHostChanged(url, retryUrl);
                // A first stream reaches this point only when debug forced a retry after success,
                // and it is closed before being replaced.
                if (result != null) {
                    try {
                        result.close();
                    } catch (IOException e) {
                        Logger.d(e);
                    }
                }
                // Exactly one fallback attempt; its IOException propagates and the first error is
                // dropped.
                return dispatch(method, retryUrl, headers, contentType, body);
            }
        }
        if ( error != null ) throw error;
        return result;
    }

    private InputStream dispatch(String method, String url, Map<String, String> headers, String contentType, byte[] body) throws IOException {
        switch (method) {
            case GET_METHOD:
                return delegate.get(url, headers);
            case POST_METHOD:
                return delegate.post(url, headers, contentType, body);
            default:
                throw new IOException("Unsupport method:" + method);
        }
    }

    @Override
    public InputStream post(String url, Map<String, String> headers, String contentType, byte[] body) throws IOException {
        return requestWithFallback(POST_METHOD, url, headers, contentType, body);
    }

    @Override
    public InputStream get(String url, Map<String, String> headers) throws IOException {
        return requestWithFallback(GET_METHOD, url, headers, null, null);
    }

}
