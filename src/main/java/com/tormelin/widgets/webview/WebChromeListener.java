/*
 * Receives page title, progress, JavaScript alert and file-chooser events from BaseCompatWebView's
 * WebChromeClient adapter.
 */
package com.tormelin.widgets.webview;

import android.net.Uri;

public interface WebChromeListener {
    /**
     * 标题的回调
     *
     * @param view
     * @param title
     */
    void onReceivedTitle(BaseCompatWebView view, String title);

    void onProgressChanged(BaseCompatWebView view, int progress);

    /**
     * 当网页弹出JS对话框时调用
     *
     * @param view
     * @param url
     * @param type
     */
    void onJsAlert(BaseCompatWebView view, String url, String type);


    void openFileChooser(ValueCallbackCompat<Uri> uploadFile);

    void openFileChooser(ValueCallbackCompat<Uri> uploadFile,
                         String acceptType);

    void openFileChooser(ValueCallbackCompat<Uri> uploadFile,
                         String acceptType, String capture);

    /**
     * The return value becomes WebView's onShowFileChooser result; the callback delivers the
     * chosen Uris.
     */
    boolean onShowFileChooser(BaseCompatWebView webView, final ValueCallbackCompat<Uri[]> valueCallbackCompat);
}
