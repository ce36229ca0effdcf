/*
 * Stand-in for the pay SDK's web pay client (paysdk.core.web.AlipayWebViewClient): pay pages load
 * in the web view, and links of pay apps (alipays:, weixin:, intent: ...) are handed to the system
 * so that the app that owns them opens; its return to the bound activity (onActivityResult) ends
 * the web pay.
 */
package paysdk.core.web;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AlipayWebViewClient extends WebViewClient {
    private Activity activity;

    public void bind(Activity activity, boolean needQuit, boolean hideWaitCursor) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://") || activity == null) {
            return false;
        }
        try {
            activity.startActivityForResult(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
