/*
 * Destroys a WebView. When built-in zoom controls are enabled, it first detaches the client, stops
 * loading and hides the view, then destroys it after the zoom-controls timeout. A WebView without
 * them is destroyed at once. destroyWebView wraps this work so that any throwable is printed
 * instead of thrown.
 */
package com.tormelin.changdulib.util;

import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

public class WebViewUtil {
    /**
     * 销毁WebView
     */
    public static void destroyWebView(WebView webView) {
        try {
            destroyWebViewDelayed(webView);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private static void destroyWebViewDelayed(WebView webView) {
        // A null webView makes this a no-op.
        if (webView != null) {
            boolean isEnable = webView.getSettings()
                    .getBuiltInZoomControls();
            if (isEnable) {// 含有缩放控件的WebView延时销毁

                try {
                    webView.setWebViewClient(null);
                    webView.stopLoading();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
                // The view is hidden right away so it no longer shows while destruction waits.
                webView.setVisibility(View.GONE);
                // 等缩放控件的超时时间过后再销毁

                long ctc = ViewConfiguration.getZoomControlsTimeout();
                // postDelayed runs the destroy on the view's message queue after ctc milliseconds.
                webView.postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            if (webView != null) {
                                webView.destroy();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }, ctc);

            } else {
                webView.destroy();
            }
        }
    }
}
