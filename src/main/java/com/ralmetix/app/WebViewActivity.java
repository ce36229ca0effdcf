/*
 * Hosts a JavaScript-enabled WebView for a pay page and relays its outcome back up the activity
 * stack. onCreate reads the title and Referer, builds the view with an AlipayWebViewClient, binds
 * that client to this activity in initData and then loads the URL. When a launched activity
 * returns, a quit flag either closes this screen with needQuitOrNot set for its own caller, or the
 * first return opens PayResultActivity.
 */
package com.ralmetix.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.tormelin.changdulib.util.WebViewUtil;
import paysdk.core.web.AlipayWebViewClient;
import com.ralmetix.android.lib.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * 展示一个WebView
 */
public class WebViewActivity extends BaseActivity {

    protected WebView webView;
    protected WebViewClient webViewClient;
    protected String url;
    protected String title;

    protected byte[] postData;

    /**
     * True while PayResultActivity is open, so its return is not taken as a new end of payment.
     */
    private boolean payResultOpen = false;

    private void openPayResult() {
        payResultOpen = true;
        Intent intent = new Intent(this, PayResultActivity.class);
        intent.putExtra("needQuitOrNot", needQuit);
        startActivityForResult(intent, PayActivity.requestCodePay);
    }

    protected boolean canGoBack = true;
    protected boolean hideWaitCursor = false;
    protected String webHeadRefer = "";

    private void setupWebView() {
        if (webView != null) {
            //对 Web 视图设置 WebViewClient。
            webViewClient = new AlipayWebViewClient();
            webView.setWebViewClient(webViewClient);
            webView.getSettings().setJavaScriptEnabled(true);
        }
    }

    private void initView() {
        webView = (WebView) findViewById(R.id.webview);

        // Must run before initData, whose bind is skipped while webViewClient is still null.
        this.setupWebView();

        this.setTitle(title);

        this.setupTitleButtons();
    }


    protected void loadRequest() {
        // A null or empty URL loads nothing. POST data takes precedence over a Referer header,
        // which takes precedence over a plain GET; each load is mirrored to the analytics helper
        // with the same arguments.
        if (url != null && url.length() > 0) {
            if (postData != null){
                webView.postUrl(url,postData);
                SensorsDataAutoTrackHelper.postUrl2(webView,url,postData);
            } else if (!TextUtils.isEmpty(webHeadRefer)) {
                Map<String, String> additionalHttpHeaders = new HashMap<String, String>();
                additionalHttpHeaders.put("Referer", webHeadRefer);
                webView.loadUrl(url, additionalHttpHeaders);
                SensorsDataAutoTrackHelper.loadUrl2(webView, url, additionalHttpHeaders);
            } else {
                webView.loadUrl(url);
                SensorsDataAutoTrackHelper.loadUrl2(webView,url);
            }
        }
    }

    protected void initData() {
        url = getIntent().getStringExtra("url");
        postData = getIntent().getByteArrayExtra("postData");
        canGoBack = getIntent().getBooleanExtra("canGoBack", true);
        boolean hideWaitCursor = getIntent().getBooleanExtra("hideWaitCursor", false);
        this.hideWaitCursor = hideWaitCursor;
        //充值回调处理
        if (webViewClient != null)
            ((AlipayWebViewClient) webViewClient).bind(this, needQuit, hideWaitCursor);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        hideWaiting();

        if (data != null) {
            // A child reporting needQuitOrNot turns on needQuit here, so the flag climbs one
            // screen per return.
            if (data.getBooleanExtra("needQuitOrNot", false))    //如果接收到need quit的消息，则同步状态
                needQuit = true;
        }
        if (needQuit)    //跳转充值页，则当充值页面返回时，所有页面退出
        {
            // Reusing the child's data keeps its extras while adding the quit flag for this
            // screen's caller.
            if (data == null)
                data = new Intent();
            data.putExtra("needQuitOrNot", true);

            setResult(RESULT_OK, data);
            finish();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
            // Back from the pay app the pay page handed on to: the web pay has ended.
            if (payResultOpen)
                payResultOpen = false;
            else
                openPayResult();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // If the layout cannot be inflated the screen closes before anything touches webView.
        try {
            this.setContentView(R.layout.ipay_webview_page);
        } catch (Exception e) {
            e.printStackTrace();
            finish();
            return;
        }

        //禁止触摸拖动滑出本界面.
        disableFlingExit();

        title = getIntent().getStringExtra("title");
        webHeadRefer = getIntent().getStringExtra("webHeadRefer");
        if (title == null || title.length() == 0)
            title = getString(R.string.ipay_recharge_title);

        initView();
        initData();
        loadRequest();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // Back walks the page history only when canGoBack allows it and a previous page
                // exists; otherwise the default back handling runs.
                if (canGoBack && webView != null && webView.canGoBack()) {
                    webView.goBack();    //返回上个页面
                    return true;
                }
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        WebViewUtil.destroyWebView(webView);

        super.onDestroy();
        hideWaiting();
    }
}
