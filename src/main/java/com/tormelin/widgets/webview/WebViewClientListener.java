/*
 * Receives page load, error, URL override and SSL decisions from BaseCompatWebView's WebViewClient
 * adapter.
 */
package com.tormelin.widgets.webview;

import android.graphics.Bitmap;

public interface WebViewClientListener {
    void onPageStarted(BaseCompatWebView view, String url, Bitmap icon);

    void onPageFinished(BaseCompatWebView view, String url);

    void onReceivedError(BaseCompatWebView view, int errorCode,
                         String description, String failingUrl);

    /**
     * 重新加载url
     *
     * @param view
     * @param url
     * @return
     */
    boolean shouldOverrideUrlLoading(BaseCompatWebView view, String url);

    /**
     * Returning true makes BaseCompatWebView proceed past the SSL error; false cancels the load.
     */
    boolean shouldIgnoreSslError(BaseCompatWebView view);
}
