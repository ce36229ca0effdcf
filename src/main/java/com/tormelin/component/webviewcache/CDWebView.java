package com.tormelin.component.webviewcache;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * A web view whose page talks to the app through CDJsInterface: requests go to the bridge
 * listener, answers come back as calls of a page function.
 */
public class CDWebView extends WebView {
    private CDJsBridgeListener cdJsBridgeListener;

    public CDWebView(Context context) {
        super(context);
    }

    public CDWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CDJsBridgeListener getCdJsBridgeListener() {
        return cdJsBridgeListener;
    }

    public void setCdJsBridgeListener(CDJsBridgeListener cdJsBridgeListener) {
        this.cdJsBridgeListener = cdJsBridgeListener;
    }

    /** Calls the page's function with the JSON text as its argument. */
    public void runJavaScript(String function, String json) {
        evaluateJavascript(function + "(" + json + ")", null);
    }
}
