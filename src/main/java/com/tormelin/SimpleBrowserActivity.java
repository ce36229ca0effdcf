/*
 * Minimal in-app web page viewer, started through launch, which puts the target address into the
 * "url" extra. onCreate binds the layout views and wires the navigation bar: the left button goes
 * back in history or closes, and the right button closes. It then enables JavaScript and DOM
 * storage and loads the URL. A WebViewClient keeps every link inside the view and copies page
 * titles to the bar, while downloads are handed to an outside ACTION_VIEW intent. closeBrowser
 * destroys the WebView before finishing and is the single exit used by both buttons and the back
 * key.
 */
package com.tormelin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.download.url.ProgressWebView;
import com.tormelin.skin.SkinManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class SimpleBrowserActivity extends BaseActivity {

    ProgressWebView webView;

    NavigationBar navigationBar;

    /**
     * Replaced in onCreate by the "url" extra, which is null if the activity was started without
     * it.
     */
    String url = "";

    /**
     * The WebView is destroyed before finish so it does not keep running while the activity is
     * torn down.
     */
    private void closeBrowser()
    {
        if (webView != null)
        {
            webView.destroy();
        }

        finish();
    }

    private void initViews()
    {
        // Must run after setContentView; the casts assume these ids name a ProgressWebView and a
        // NavigationBar in the layout.
        webView = (ProgressWebView) findViewById(R.id.webview);
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
    }



    /**
     * The only place shown that fills the "url" extra read in onCreate.
     */
    public static final void launch(Context context, String url)
    {
        Intent i = new Intent(context, SimpleBrowserActivity.class);
        i.putExtra("url", url);
        context.startActivity(i);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_simple_browser);

        initViews();

        navigationBar.setUpLeftListener(new View.OnClickListener() {
            @SensorsDataInstrumented
            @Override
            public void onClick(View v) {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    closeBrowser();
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });

        navigationBar.setUpRightView(0, R.string.close, 
                R.drawable.btn_topbar_edge_selector, new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                closeBrowser();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        // The skinned drawable replaces the background resource passed to setUpRightView just
        // above.
        Drawable drawable = SkinManager.getInstance().getDrawable("btn_topbar_edge_selector");
        navigationBar.setUpRightViewBg(drawable);
        url = getIntent().getStringExtra("url");
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);

        webView.setDownloadListener(new DownloadListener() {
            
            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype, long contentLength) {
                // Only http and https download links are handed to an outside viewer; any other
                // scheme, or a null url, is ignored.
                if (url != null&&(url.startsWith("http://")||url.startsWith("https://"))) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));} 
               
            }
        });
        webView.setWebViewClient(new WebViewClient(){
            
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // The title is read from the WebView when a page starts and again when it
                // finishes.
                if (navigationBar != null) {
                    navigationBar.setTitle(view.getTitle());}
            }
            
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                if (navigationBar != null) {
                    navigationBar.setTitle(view.getTitle());}
            }
            
            @Override
            public void onReceivedError(WebView view, int errorCode,
                    String description, String failingUrl) {
                // Load errors are only reported to analytics; the page display itself is left to
                // the WebView.
                AnalyticsReporter.reportWebViewError(failingUrl, errorCode, description);
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link is loaded in this same WebView, and returning true tells the WebView
                // the load has already been handled here.
                view.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(view, url);
                return true;
            }
            
        });
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keys other than back get default handling; back steps through page history first and
        // closes the browser once history is empty.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        if(keyCode==KeyEvent.KEYCODE_BACK&&webView.canGoBack()){
            webView.goBack();
            return true;
        }
        closeBrowser();
        return true;
    }
    @Override
    protected boolean useDynamicResource() {
        return false;
    }

}
