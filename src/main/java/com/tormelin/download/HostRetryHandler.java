/*
 * Runs the same rewrite-then-fallback flow as HostFallbackRequester, but as a reflection
 * InvocationHandler, so a dynamic proxy can route HttpRequester calls through it. Calls are
 * forwarded reflectively to delegate, exceptions are unwrapped from InvocationTargetException, and
 * every failure, first or fallback, is reported to UrlProxyListener.onError.
 */
package com.tormelin.download;

import android.net.Uri;

import com.tormelin.changdulib.FileLogger;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.download.url.UrlProxyListener;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

public class HostRetryHandler implements InvocationHandler {

    public boolean debug;

    private HttpRequester delegate;

    private UrlProxyListener urlResolver;

    public HostRetryHandler(HttpRequester delegate, UrlProxyListener urlResolver) {
        this.delegate = delegate;
        this.urlResolver = urlResolver;
        this.debug = TestConfig.getInstance().isForceRetry();
    }

    @Override
    public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
        // The casts assume args[0] is the URL and args[1] the headers map, as in both
        // HttpRequester methods; the args array is edited in place and reused for the delegate
        // call.
        String url = (String) args[0];
        Map<String, String> headers = (Map<String, String>) args[1];
        if (urlResolver != null && urlResolver.isActive()) {
            String targetUrl = urlResolver.rewriteUrl(url);
            if (!StringUtil.isEmpty(targetUrl) && !url.equals(targetUrl)) {
                if (debug) {
                    Uri uri = Uri.parse(url);
                    headers.put("oldHost", uri.getHost() + ":" + uri.getPort());
                }
                args[0] = targetUrl;
            }
        }

        Object result = null;
        Throwable error = null;
        try {
            result = method.invoke(delegate, args);
        } catch (InvocationTargetException e) {
            // Unwrapping lets callers see the delegate's own exception, such as an IOException,
            // rather than the reflection wrapper.
            error = e.getCause();
        }  catch (Throwable e) {
            error = e;
        }
        // onError and resolveProxy receive the original, pre-rewrite url even when a rewritten URL
        // was sent.
        if (error != null && urlResolver != null) {
            urlResolver.onError(url, error);
        }
        if (error == null && !debug) return result;

        // 重试机制
        if (urlResolver != null && urlResolver.isActive()) {
            String retryUrl = urlResolver.resolveProxy(url);
            if (!StringUtil.isEmpty(retryUrl) && !retryUrl.equals(url)) {
                Uri uri = Uri.parse(url);
                // Headers may arrive as null, so a map is created to carry the Host header on the
                // retry.
                if (headers == null) {
                    headers = new HashMap<>();
                }
                headers.put("Host", uri.getHost());
                if (debug) {
                    Uri newHost = Uri.parse(retryUrl);
                    headers.put("oldHost", uri.getHost() + ":" + uri.getPort());
                    headers.put("replaceHost", newHost.getHost() + ":" + newHost.getPort());
                    FileLogger.writeLog("URL_RETRY=" + url + "--->" + retryUrl);
                }
                urlResolver.onHostChanged(url, retryUrl);
                args[0] = retryUrl;
                args[1] = headers;
                Throwable retryError;
                try {
                    // A successful retry returns directly; its failure is reported with retryUrl
                    // and rethrown in place of the first error.
                    return method.invoke(delegate, args);
                } catch (InvocationTargetException e) {
                    retryError = e.getCause();
                }  catch (Throwable e) {
                    retryError = e;
                }
                if ( retryError != null ) {
                    urlResolver.onError(retryUrl, retryError);
                    throw retryError;
                }
            }
        }
        if ( error != null ) throw error;
        return result;
    }
}
