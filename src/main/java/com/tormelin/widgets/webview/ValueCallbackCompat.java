/*
 * ValueCallback subtype BaseCompatWebView uses to hand file-chooser results to listeners.
 */
package com.tormelin.widgets.webview;

import android.webkit.ValueCallback;

public interface ValueCallbackCompat<T> extends ValueCallback<T> {
}
