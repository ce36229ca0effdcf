/*
 * Shows a web page inside an activity. onCreate inflates the layout, and initWebView configures
 * the embedded web view, installs a client listener and loads the configured finder URL. That URL
 * carries session parameters when a session exists and is signed otherwise. The listener hands
 * link clicks to an in-app action dispatcher or a voice screen, keeps the back button in step with
 * the page history, and clears the history after the first page load. Back presses and key events
 * walk the web history first, reloadPage repeats the initial load at most once per two seconds,
 * and onDestroy releases the web view.
 */
package com.tormelin.finder;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import app.util.SslHelper;

import com.tormelin.AppConfig2;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.view.XWebGroup;
import com.tormelin.home.Changdu;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.Markers.TypeMarker;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.realvoice.RealVoiceActivity;
import com.tormelin.settings.MmkvHelper;
import com.tormelin.widgets.webview.BaseCompatWebView;
import com.tormelin.widgets.webview.WebSettingsHelper;
import com.tormelin.widgets.webview.WebViewClientListener;
import com.tormelin.zone.WebViewHelper;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ReloadNdAction;
import com.tormelin.zone.style.ZoneConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;

/**
 * 精彩界面
 */
@TypeMarker
public class FindActivity extends BaseActivity implements View.OnClickListener {
    public static final String FROM_KEY = "from";
    public static final int DEFAULT_PAGE_ID = 349474;
    public static final String WEBSHARE_TYPE = "webshare";

    private XWebGroup.InnerXWebView webView;
    private TextView titleView;
    private View backButton;
    /**
     * Stays true until the first page finishes. While it is true the back button stays hidden, and
     * the next finished page clears the history. reloadPage sets it to true again.
     */
    private boolean firstLoad = true;
    private View loadingLayout;

    NavigationBar navigationBar;

    @SuppressLint("NewApi")
    private void initWebView() {
        // Assigns the field as well as the local variable.
        NavigationBar navigationBar = this.navigationBar = (NavigationBar) findViewById(R.id.navigationBar);

        navigationBar.setLeftVisible(false);

        XWebGroup webGroup = (XWebGroup) findViewById(R.id.webview);
        loadingLayout = findViewById(R.id.zone_load_layout);
        backButton = findViewById(R.id.common_back);
        if (backButton != null) {
            backButton.setOnClickListener(this);
        }
        webGroup.setRefreshEnable(true);
        webView = webGroup.getWebView();
        webView.setVisibility(View.VISIBLE);
        webView.setClickable(true);
        webView.requestFocus();
        WebViewClientListener webViewClientListener = new WebViewClientListener() {
            @Override
            public boolean shouldIgnoreSslError(BaseCompatWebView webView) {
                return SslHelper.shouldIgnoreSslError();
            }

            @Override
            public boolean shouldOverrideUrlLoading(BaseCompatWebView view, String crurl) {
                // Any URL containing voiceinweb opens the voice screen instead, and returning true
                // stops the web view from loading that URL.
                if (crurl.indexOf("voiceinweb") > -1) {//播放语音相关活动
                    Intent intent = new Intent(FindActivity.this, RealVoiceActivity.class);
                    FindActivity.this.startActivity(intent);
                    return true;
                }
                // Other URLs go through ZoneConfig.passThrough and then to the action dispatcher,
                // whose result tells the web view whether the link was handled in the app.
                String passThrough = ZoneConfig.passThrough(crurl);
                return NdActionDispatcher.create(FindActivity.this).dispatch(null, passThrough, new NdAction.DispatchListener() {
                    @Override
                    public boolean onDispatched(WebView view, String url) {
                        return false;
                    }
                }, null, false);
            }

            @Override
            public void onPageFinished(BaseCompatWebView view, String url) {
                updateTitle(view.getTitle());
                // Clearing the history after the first load stops back navigation from going past
                // the start page. A failure here is only logged, so the rest of the callback still
                // runs.
                if (firstLoad) {
                    try {
                        webView.clearHistory();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    firstLoad = false;
                }
                if (webView != null) {
                    webView.onPageLoadFinished();
                }
                // Runs after firstLoad is reset, so the button reflects the history that was just
                // cleared.
                updateBackButton();
            }

            @Override
            public void onPageStarted(BaseCompatWebView view, String url, Bitmap favicon) {
                if (webView != null) {
                    webView.onPageLoadStarted();
                }
                updateBackButton();
            }

            @Override
            public void onReceivedError(BaseCompatWebView view, int errorCode, String description, String failingUrl) {
                AnalyticsReporter.reportWebViewError(failingUrl, errorCode, description);
            }
        };

        webView.setTag(ReloadNdAction.reloadTagKey, ReloadNdAction.reloadExpandTag);
        webView.setWebViewClientCompat(webViewClientListener);

        try {
            WebSettingsHelper.setJavaScriptEnabled(webView,true);
            // Forces software rendering from SDK 11 on. The NullPointerException catch covers both
            // this call and the call that enables JavaScript.
            if (Build.VERSION.SDK_INT >= 11) {
                webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        WebSettingsHelper.setBuiltInZoomControls(webView,false);
        WebSettingsHelper.setSaveFormData(webView,false);
        WebSettingsHelper.setSavePassword(webView,false);
        WebSettingsHelper.setJavaScriptCanOpenWindowsAutomatically(webView,true);
        WebSettingsHelper.setAppCacheEnabled(webView,true);
        WebSettingsHelper.setDomStorageEnabled(webView,true);
        // The app cache goes to a temp folder under the directory returned by
        // StorageUtils.ensureSdcardAppDir, and disableCache runs last, after the other cache
        // settings.
        WebSettingsHelper.setAppCachePath(webView, StorageUtils.ensureSdcardAppDir() + File.separator
                + "temp");
        WebSettingsHelper.disableCache(webView);

        String url = AppConfig2.finderUrl;

        // Tells addBaseParatoUrl whether the URL already carries a query string.
        boolean hasParam = url.contains("?");
        //如果sessionid不等于空
        if (!TextUtils.isEmpty(NetWriter.getSessionID())) {
            // With a session id the base parameters are appended; without one the URL is signed
            // instead. Each load is also passed to the analytics helper. reloadPage repeats this
            // same branch, so any change here belongs in both places.
            String paramUrl = NetWriter.addBaseParatoUrl(url, hasParam);
            webView.loadUrl(paramUrl);
            SensorsDataAutoTrackHelper.loadUrl2(webView, paramUrl);
        } else {
            String signUrl = UrlUtils.signUrl(url);
            webView.loadUrl(signUrl);
            SensorsDataAutoTrackHelper.loadUrl2(webView, signUrl);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Steps back through the page history before letting the activity close.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        // The back button only walks the history and never closes the activity. Click tracking
        // below runs for every click.
        if (v.getId() == R.id.common_back) {
            if (webView.canGoBack()) {
                webView.goBack();
            }
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disableFlingExit();
        setContentView(R.layout.finder_layout);
        initWebView();
    }

    @Override
    protected void onDestroy() {
        // Releases the web view before the superclass tears the activity down.
        WebViewHelper.destroyView(webView);
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Activity parentActivity = getParent();
            // Inside a Changdu parent, the back key is consumed only when there is history to go
            // back to, and returning false lets the parent handle it. Outside such a parent, the
            // back key finishes the activity.
            if (parentActivity != null && parentActivity instanceof Changdu) {
                if (webView.canGoBack()) {
                    webView.goBack();
                    return true;
                } else {
                    return false;
                }
            } else {
                finish();
                return false;
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The menu key is consumed and does nothing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Records the finder tab as the last visited page in the key-value store.
        MmkvHelper.getDefault().putInt("lastVisitPage", R.id.changdu_tab_finder);
    }

    public void updateBackButton() {
        if (backButton != null) {
            // The button stays hidden during the first load even if history exists, because that
            // history is cleared when the first page finishes.
            if (webView != null && webView.canGoBack() && !firstLoad) {
                backButton.setVisibility(View.VISIBLE);
            } else {
                backButton.setVisibility(View.GONE);
            }
        }
    }

    public void hideLoading() {
        if (loadingLayout == null)
            return;
        // INVISIBLE keeps the loading layout's space in the layout, unlike GONE.
        loadingLayout.setVisibility(View.INVISIBLE);
    }

    public void reloadPage() {
        //exclude rapid click
        if (!(AppUtils.isFrameEnabled(webView.hashCode(), 2000))) {
            return;//在2s请求间隔时间内连续点击，不重复请求，不予响应，直接return
        }

        // The throttle above is keyed on the web view's hash code with a 2000 ms window, so two
        // calls within two seconds load the page only once. Resetting firstLoad hides the back
        // button again and makes the next finished page clear the history.
        firstLoad = true;
        String url = AppConfig2.finderUrl;
        boolean hasParam = url.contains("?");
        //如果sessionid不等于空
        if (!TextUtils.isEmpty(NetWriter.getSessionID())) {
            String paramUrl = NetWriter.addBaseParatoUrl(url, hasParam);
            webView.loadUrl(paramUrl);
            SensorsDataAutoTrackHelper.loadUrl2(webView, paramUrl);
        } else {
            String signUrl = UrlUtils.signUrl(url);
            webView.loadUrl(signUrl);
            SensorsDataAutoTrackHelper.loadUrl2(webView, signUrl);
        }
    }

    public void updateTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    public void showLoading() {
        if (loadingLayout == null)
            return;
        loadingLayout.setVisibility(View.VISIBLE);
    }
}
