/*
 * Hosts an in-app web page. initWebView sets up the page view, registers two JavaScript bridges
 * and attaches a client that sends each navigation through external-link handling, a few reserved
 * ndaction URLs and the NdActionDispatcher before the page loads it. Navigation bar taps, the back
 * button and delayed handler messages all end in closeOrGoBack, which either returns to the
 * bookshelf or finishes. initialUrl, captured in onCreate, is the page that back navigation
 * compares against and that reloadData loads again. Image uploads go out as a gallery pick and
 * come back in onActivityResult, which answers and then clears the stored file callbacks; resuming
 * reloads the page when a value recorded at pause has changed or onNewIntent flagged a reload.
 */
package com.tormelin.zone;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.RotateDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.tormelin.AbstractActivityGroup;
import com.tormelin.BaseBrowserActivity;
import com.tormelin.R;
import com.tormelin.ViewType;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.UrlActions;
import com.tormelin.common.UrlUtils;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.common.view.XWebGroup;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.widgets.JsonPageCallback;
import com.tormelin.widgets.webview.BaseCompatWebView;
import com.tormelin.widgets.webview.ValueCallbackCompat;
import com.tormelin.widgets.webview.WebChromeListener;
import com.tormelin.widgets.webview.WebSettingsHelper;
import com.tormelin.widgets.webview.WebViewClientListener;
import com.tormelin.zone.ndaction.NdAction;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.ndaction.ActionHandler;
import com.tormelin.zone.sessionmanage.UserSession;
import com.tormelin.zone.style.ZoneConfig;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URISyntaxException;
import java.util.HashMap;

import org.json.JSONObject;

import c.f.a.q;
import app.util.SslHelper;

/**
 * Also serves as the page's JsonPageCallback: handleJsonResult hands the returned code to
 * executeNdAction, and onReset closes the activity.
 */
public class ShowInfoBrowserActivity extends BaseBrowserActivity implements JsonPageCallback {
    /**
     * 文件接收回调
     */
    public ValueCallbackCompat<Uri> filePathCallback;
    /**
     * Multi-value counterpart of filePathCallback, filled by onShowFileChooser. Each shown chooser
     * entry point fills only one of the two, and onActivityResult answers whichever is set and
     * then nulls it.
     */
    public ValueCallbackCompat<Uri[]> filePathCallbacks;
    /**
     * A RESULT_OK result for this request code, or for REQUEST_RELOAD, reloads the current page
     * and skips the superclass result handling.
     */
    public static final int REQUEST_REFRESH = 666;
    public static final int REQUEST_RELOAD = 555;
    /**
     * Request codes for the gallery pick started by openFileChooser2 and for the capture result
     * handled in onActivityResult.
     */
    private static final int REQUEST_CHOOSE_PICTURE = 0x1;
    private static final int REQUEST_CAPTURE = 0x2;
    private NavigationBar navigationBar;
    private View zoneLoadLayout;
    /**
     * Image handed to the page when a REQUEST_CAPTURE result comes back OK.
     */
    private Uri pendingImageUri;


    /**
     * Update listener that turns each update's Float value into a RotateDrawable level. The
     * drawable is held weakly so the listener never keeps it alive, and updates have no effect
     * once it has been collected.
     */
    class AnimatorSub implements q.g {
        private static final float MAX_LEVEL = 10000f;
        WeakReference<RotateDrawable> drawableRef;

        public AnimatorSub(RotateDrawable drawable) {
            drawableRef = new WeakReference<>(drawable);
        }

        @Override
        public void onAnimationUpdate(q animation) {
            RotateDrawable drawable = drawableRef.get();
            if (drawable != null) {
                // RotateDrawable levels run from 0 to 10000, so a Float of 0.25 from animation.N()
                // becomes level 2500; intValue truncates any fraction.
                Float levelF = ((Float) animation.N()) * MAX_LEVEL;
                drawable.setLevel(levelF.intValue());
            }
        }
    }

    /**
     * Each call builds a new object with a new AnimatorSub, so level changes reach the drawable
     * only through a weak reference. The linear interpolator and listener are attached before
     * outgoing decides which of the two final calls is made.
     */
    public void animateRotation(final RotateDrawable drawable, long duration, boolean outgoing, float... values) {
        final q animator = q.c0(values).k(duration);
        animator.m(new LinearInterpolator());
        animator.F(new AnimatorSub(drawable));
        if (outgoing) {
            animator.i0();
        } else {
            animator.r();
        }
    }


    /**
     * Both loading-view toggles do nothing until initView has looked up zone_load_layout. Hiding
     * uses INVISIBLE, so the layout keeps its space.
     */
    public void showLoadingView() {
        if (zoneLoadLayout != null) {
            zoneLoadLayout.setVisibility(View.VISIBLE);
        }
    }

    public void hideLoadingView() {
        if (zoneLoadLayout != null) {
            zoneLoadLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 重新加载数据
     */
    public void reloadWebView() {
        if (webView != null) {
            webView.reload();
        }
    }


    /**
     * Holds the value returned by AppUtils.getDeviceIdNow at the last onPause or onNewIntent, not
     * a URL; shouldReloadOnResume compares it with the current value.
     */
    private String lastUrl = null;
    /**
     * Copied from visitUrl in onCreate. Back navigation treats it as the start page, and
     * reloadData loads it again.
     */
    private String initialUrl = "";//初始URL
    /**
     * Set by onNewIntent and cleared by onResume, so a reload requested while the activity was
     * away happens on the next resume even if the recorded value still matches.
     */
    private boolean needsReload = false; // 等待页面重新加载的标志

    @Override
    public ViewType getActivityType() {
        return ViewType.info_browser;
    }


    @Override
    protected boolean useDynamicResource() {
        // 不用动态资源加载Layout
        return false;
    }


    private ViewGroup contentFrame;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialUrl = visitUrl;
    }

    /**
     * The navigation bar and content frame must be looked up before initWebView and
     * adjustContentTopMargin, because both use them. The bar's title then becomes the refresh
     * string, and a click on the bar itself reloads the page until onReceivedTitle puts in the
     * page's own title.
     */
    @Override
    protected void initView() {
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        navigationBar.setUpLeftListener(leftClickListener);

        contentFrame = (ViewGroup) findViewById(R.id.frame_content);
        zoneLoadLayout = findViewById(R.id.zone_load_layout);
        initWebView();
        updateTitleFromWeb();

        navigationBar.setTitle(ResourceUtil.getString(R.string.refresh));
        navigationBar.setOnClickListener(reloadListener);
        navigationBar.setBarOpaque(1.0f, false);
        adjustContentTopMargin(false);

        if (webEmbed) {
            navigationBar.setRightVisibility(View.GONE);
            navigationBar.setLeftVisible(false);
        }
    }

    /**
     * 根据状态栏变更后模式调整顶部间距
     */
    private void adjustContentTopMargin(boolean statusBarMode) {
        // The cast assumes frame_content sits in a FrameLayout. With statusBarMode false, the
        // content is pushed down by the navigation bar height from SmartBarUtils so the bar does
        // not cover the page; with true, it starts at the top.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) contentFrame.getLayoutParams();

        layoutParams.topMargin = statusBarMode ? 0 : SmartBarUtils.getNavigationBarHeight(this);

        contentFrame.setLayoutParams(layoutParams);
    }

    /**
     * Reloads whatever page is showing, not initialUrl. The tracking call after it records the
     * click for the analytics library.
     */
    protected View.OnClickListener reloadListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            if (webView != null)
                webView.reload();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * The JavaScript bridges and pending handler messages are cleared before the web view is torn
     * down, so a queued delayed close cannot reach closeOrGoBack after destruction. An exception
     * from the helper release does not stop destroyView, and one from the superclass is printed
     * rather than thrown.
     */
    @Override
    protected void onDestroy() {
        if (hzinsJs != null)
            hzinsJs.release();
        if (gameJs != null)
            gameJs.release();
        if (handler != null)
            handler.removeCallbacksAndMessages(null);
        try {
            if (webView != null) {
                webView.getWebHelper().release();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        WebViewHelper.destroyView(webView);
        try {
            super.onDestroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.x_shop_layout;
    }

    private XWebGroup.InnerXWebView webView;

    private HzinsWebviewAndJsMutual hzinsJs = null;
    private WebGameJsInterface gameJs = null;

    /**
     * Set when a navigation to ndaction:reload is intercepted and reset by every other intercepted
     * navigation that gets past the earlier checks. onPageFinished clears the web history once
     * while it is set and then resets it, so back cannot return to pages from before the reload.
     */
    protected boolean clearHistoryOnFinish = false;

   /**
    * Configures the layout's web view, registers the bridges and both clients, then loads
    * visitUrl. The clients are attached before loadUrl, so the first page load already goes
    * through them.
    */
   @SuppressLint("NewApi")
    public void initWebView() {
        XWebGroup mShowInfoLayout = (XWebGroup) findViewById(R.id.shop_x5webview);
        mShowInfoLayout.setVisibility(View.VISIBLE);
        mShowInfoLayout.setIsWebGame(false);
        mShowInfoLayout.setIsCanCopy(canCopy);
        mShowInfoLayout.setRefreshEnable(layoutToRefreshEnable);
        webView = mShowInfoLayout.getWebView();
        webView.setVisibility(View.VISIBLE);
        webView.setClickable(true);
        webView.setFocusable(true);
        webView.requestFocus();
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setDrawingCacheEnabled(true);
        webView.setPageCallback(this);

        WebSettingsHelper.appendUserAgent(webView, "cpsapiapp");
        WebSettingsHelper.setUseWideViewPort(webView, true);
        WebSettingsHelper.setSupportZoom(webView, false);
        WebSettingsHelper.setBuiltInZoomControls(webView, false);

        WebSettingsHelper.setDomStorageEnabled(webView, true);// 设置可以使用localStorage
        // 启用地理定位
        WebSettingsHelper.setGeolocationEnabled(webView, true);

        webView.getSettings().setDatabaseEnabled(true);
        // 开启应用程序缓存
        WebSettingsHelper.setAppCacheEnabled(webView, true);
        WebSettingsHelper.setLoadWithOverviewMode(webView, true);
        // 设置应用程序缓存文件路径
        WebSettingsHelper.setAppCachePath(webView, StorageUtils.ensureSdcardAppDir()
                + File.separator + "temp");

        // The bridges are created once and reused if this runs again. Exceptions while enabling
        // JavaScript or adding them are swallowed, so the page still loads, possibly without the
        // hzins or reader objects.
        try {
            WebSettingsHelper.setJavaScriptEnabled(webView, true);

            if (hzinsJs == null) {
                hzinsJs = new HzinsWebviewAndJsMutual(this);
            }
            webView.addJavascriptInterface(hzinsJs, "hzins");
            if (gameJs == null) {
                gameJs = new WebGameJsInterface(this);
            }
            webView.addJavascriptInterface(gameJs, "reader");
        } catch (Exception e) {
        }

        webView.setWebChromeClientCompat(new TitleWebChromeClient());
        webView.setWebViewClientCompat(new WebViewClientListener() {

            // Order matters: external links go out first, then the two reserved ndaction URLs, and
            // only then ZoneConfig.passThrough and the dispatcher. Returning true stops the web
            // view from loading the URL itself, and the dispatcher's result is returned as it is.
            @Override
            public boolean shouldOverrideUrlLoading(final BaseCompatWebView view, String url) {
                // A null URL is left to the web view.
                if (url == null)
                    return false;

                if (UrlActions.startExternalLink(ShowInfoBrowserActivity.this, url)) {
                    return true;
                }

                // 刷新用户信息
                if (url != null && url.equalsIgnoreCase("ndaction:refreshUserInfo()")) {
                    UserInfoManager.scheduleRefresh();
                    return true;
                }

                clearHistoryOnFinish = url.equals("ndaction:reload");
                if (clearHistoryOnFinish) {
                    // reloadData loads initialUrl, not the current page.
                    reloadData();
                    return true;
                }

                url = ZoneConfig.passThrough(url);

                final NdActionDispatcher ndActionDispatcher = NdActionDispatcher.create(ShowInfoBrowserActivity.this);

                boolean isDispatched = ndActionDispatcher.dispatch(view, url, new NdAction.DispatchListener() {
                    @Override
                    public boolean onDispatched(WebView view, String url) {
                        Intent intent = null;
                        try {
                            if (url.startsWith("android-app://")) {
                                intent = Intent.parseUri(url, Intent.URI_ANDROID_APP_SCHEME);
                            } else if (url.startsWith("intent://") || url.startsWith("market://")) {
                                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            }

                            if (url.startsWith("pinduoduo://")) {
                                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                            }
                        } catch (URISyntaxException e) {
                            Logger.warn("Bad URI " + url + ": " + e.getMessage());
                        }

                        // An intent without a scheme is never launched. Clearing the component and
                        // selector stops the parsed URI from naming an explicit target, and
                        // BROWSABLE limits resolution to activities that accept browser links.
                        if (intent != null && !TextUtils.isEmpty(intent.getScheme())) {
                            intent.addCategory(Intent.CATEGORY_BROWSABLE);
                            intent.setComponent(null);
                            intent.setSelector(null);


                            try {
                                // startActivityIfNeeded with request code -1 returns true only
                                // when another activity was started, and then the URL counts as
                                // handled. A missing handler or a security refusal falls through
                                // to loading the URL in this page.
                                if (startActivityIfNeeded(intent, -1)) {
                                    return true;
                                }
                            } catch (ActivityNotFoundException ex) {
                                Logger.error("error message is --> " + ex.getMessage());
                            } catch (SecurityException e) {
                                e.printStackTrace();
                            }
                        }

                        // Fallback: any URL not launched as an app is loaded and tracked in this
                        // web view, and false is returned either way from here.
                        if (!TextUtils.isEmpty(url)) {
                            if (webView != null) {
                                webView.loadUrl(url);
                                SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                            }
                        }
                        return false;
                    }
                }, null, false);

                return isDispatched;
            }

            @Override
            public void onPageStarted(BaseCompatWebView view, String url,
                                      Bitmap bitmap) {
                // Shows the loading layout; onPageFinished hides it again.
                showLoadingView();
                if (webView != null) {
                    webView.onLoadStarted();
                }
            }

            @Override
            public boolean shouldIgnoreSslError(BaseCompatWebView view) {
                return SslHelper.shouldIgnoreSslError();
            }

            // Reports the failure with its URL and code, then loads the bundled error page in its
            // place. That page becomes a history entry, which is why back navigation checks
            // isNetConnectErrorUrl and may step back two entries.
            @Override
            public void onReceivedError(BaseCompatWebView view, int errorCode, String description, String failingUrl) {
                AnalyticsReporter.reportWebViewError(failingUrl, errorCode, description);
                view.loadUrl("file:///android_asset/NetConnectError.htm");
                SensorsDataAutoTrackHelper.loadUrl2(view, "file:///android_asset/NetConnectError.htm");
                view.requestFocus();
            }

            // Returns early when webView is null. The title is refreshed from the finished page,
            // and history is cleared only for loads that started from ndaction:reload.
            @Override
            public void onPageFinished(BaseCompatWebView view, String url) {
                if (webView == null)
                    return;
                hideLoadingView();
                updateTitleFromWeb();
                hideLoadingView();

                if (clearHistoryOnFinish) {
                    webView.clearHistory();
                    clearHistoryOnFinish = false;
                }

                webView.onLoadFinished();
            }
        });

        // If visitUrl starts with the user ID from UserSession, refresh is disabled on the layout.
        // Any exception while loading hides the web view instead of crashing the activity.
        try {// 设置起始页面
            if (visitUrl != null) {
                if (visitUrl.startsWith(UserSession.getUserId())) {
                    mShowInfoLayout.setRefreshEnable(false);
                }
                webView.loadUrl(visitUrl);
                SensorsDataAutoTrackHelper.loadUrl2(webView, visitUrl);
            }
        } catch (Exception e) {
            webView.setVisibility(View.GONE);
        }

        // The search button on the right appears only when the page was opened from the book shop.
        // Tapping it closes the page through rightClickListener.
        if (fromBookShop) {
            navigationBar.setRightVisible(true);
            navigationBar.setUpRightView(null, "",
                    	mContext.getResources().getDrawable(R.drawable.btn_shop_search_selector), rightClickListener);
        } else {
            navigationBar.setRightVisible(false);
        }
    }

    /**
     * Wires the back button and makes a title tap scroll the page to the top.
     */
    private void initListeners() {
        navigationBar.setUpLeftListener(leftClickListener);
        navigationBar.setUpTitleListener(new View.OnClickListener() {

            @Override
            @SensorsDataInstrumented
            public void onClick(View v) {
                scrollWebToTop();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    protected void scrollWebToTop() {
        if (webView != null) {
            webView.smoothScrollTo(0, 0, 1000);
        }
    }

    /**
     * Hides the keyboard first, then closes 200 ms later through the handler, which ends in
     * closeOrGoBack.
     */
    private View.OnClickListener rightClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            hideLoadingView();
            AppUtils.hideKeyboard(webView);
            if (handler != null)
                handler.sendEmptyMessageDelayed(0, 200);
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private View.OnClickListener leftClickListener = new View.OnClickListener() {

        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            hideLoadingView();
            switch (v.getId()) {
            case R.id.common_back:
                if (webView == null) {
                    break;
                }
                // If the current URL starts with the user ID, refresh on the layout is turned back
                // on when leaving, undoing what initWebView and loadInitialUrl turned off.
                String url = webView.getUrl();
                boolean isChrageBack = false;
                if (!TextUtils.isEmpty(url) && url.startsWith(UserSession.getUserId())) {
                    isChrageBack = true;
                }
                if (isChrageBack) {
                    XWebGroup group = findViewById(R.id.shop_x5webview);
                    group.setRefreshEnable(true);
                }
                // Back goes into web history only when the current page is not initialUrl,
                // isCurrentPage does not match it to the start page, and history exists. Otherwise
                // the activity closes.
                if (initialUrl != null && !initialUrl.equals(url) && !isCurrentPage(url) && webView.canGoBack()) {
                    // Pages with loadding=1 or BookInfo.html in their URL close the activity
                    // instead of going back.
                    if (url.contains("loadding=1") || url.contains("BookInfo.html")) {
                        closeOrGoBack();
                    } else if (isNetConnectErrorUrl(url)) {
                        // Goes back two history entries instead of one, passing over the error
                        // page loaded in onReceivedError.
                        webView.goBackOrForward(-2);
                    } else {
                        if (webView.canGoBack()) {
                            AppUtils.hideKeyboard(webView);
                            webView.goBack();
                        }
                    }

                } else {
                    AppUtils.hideKeyboard(webView);
                    // Pages whose URL starts with the user ID close through the delayed handler
                    // message instead of at once.
                    if (url != null && url.startsWith(UserSession.getUserId())) {
                        if (handler != null)
                            handler.sendEmptyMessageDelayed(0, 200);
                    } else {
                        closeOrGoBack();
                    }
                }
                break;

            // right_view clicks close after the same 200 ms delay.
            case R.id.right_view:
                AppUtils.hideKeyboard(webView);
                if (handler != null)
                    handler.sendEmptyMessageDelayed(0, 200);
                break;

            default:
                break;
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    /**
     * 当前页面
     */
    protected boolean isCurrentPage(String url) {
        if (isNetConnectErrorUrl(url)) {
            String historyUrl = webView.getHistoryUrl(2);
            if (historyUrl == null)
                return true;
            if (initialUrl.equals(historyUrl))
                return true;
            try {
                Uri lastUri = Uri.parse(initialUrl);
                Uri currentUri = Uri.parse(historyUrl);
                return lastUri.getPath().equalsIgnoreCase(
                        currentUri.getPath());
            } catch (Throwable e) {
                Logger.exception(e);
            }
        }
        return false;
    }

    /**
     * 向页面发送充值状态
     */
    public void notifyPayState(String state) {
        if (webView != null) {
            // state is pasted in unquoted, so it must already be a JavaScript expression: "1"
            // becomes javascript:payState(1).
            String call = "javascript:payState(" + state + ")";
            webView.loadUrl(call);
            SensorsDataAutoTrackHelper.loadUrl2(webView, call);
        }
    }

    /**
     * 返回
     */
    protected void closeOrGoBack() {
        // When opened from the bookshelf, the bookshelf activity is brought back with CLEAR_TOP
        // through the activity group, after this activity is registered as pending. Otherwise the
        // activity simply finishes.
        if (fromBookShelf) {
            AbstractActivityGroup.ActivityGroupUtils.setPendingClassName(this);
            AbstractActivityGroup.ActivityGroupUtils.startActivityFromChildNoBundle(this,
                    BookShelfActivity.class,
                    Intent.FLAG_ACTIVITY_CLEAR_TOP);
        } else {
            finish();
        }
    }

    /**
     * 从webView 更新标题
     */
    protected void updateTitleFromWeb() {
        if (webView != null) {
            String subject = webView.getTitle();
            setTitleText(subject);
        }
    }

    /**
     * 设置标题
     */
    protected void setTitleText(String subject) {
        // Empty titles and any title containing '#' leave the current title unchanged. Other
        // titles pass through LocaleHelper.localizeText before they are shown.
        if (!TextUtils.isEmpty(subject)) {
            if (subject.contains("#"))
                return;
            if (navigationBar != null) {

                navigationBar.setTitle(LocaleHelper.localizeText(subject));
            }
        }
    }

    /**
     * Feeds page titles into the bar, shows JavaScript alerts as long toasts and routes every
     * file-chooser entry point into openFileChooser2. The single-value variants ignore the accept
     * type and capture hints, so only gallery images are offered.
     */
    public class TitleWebChromeClient implements WebChromeListener {

        @Override
        public void onJsAlert(BaseCompatWebView view, String url, String message) {
            // After an alert from either comment-posting endpoint, history is cleared so back
            // cannot return to the earlier pages.
            if (url.endsWith("NewResComment.ashx?action=postquestion")
                    || url.endsWith("action=postrewardcomment"))
                webView.clearHistory();
            ToastHelper.queueLongText(message);
        }

        @Override
        public void onReceivedTitle(BaseCompatWebView view, String title) {
            setTitleText(title);
        }

        @Override
        public void onProgressChanged(BaseCompatWebView view, int newProgress) {
        }


        /**
         * Returning true tells the web view that the callback will be answered later, in
         * onActivityResult.
         */
        @Override
        public boolean onShowFileChooser(BaseCompatWebView webView, ValueCallbackCompat<Uri[]> filePathCallbacks) {
            openFileChooser2(null, filePathCallbacks);
            return true;
        }


        @Override
        public void openFileChooser(ValueCallbackCompat<Uri> uploadMsg) {
            openFileChooser2(uploadMsg, null);
        }

        @Override
        public void openFileChooser(ValueCallbackCompat<Uri> uploadMsg, String acceptType) {
            openFileChooser2(uploadMsg, null);
        }

        @Override
        public void openFileChooser(ValueCallbackCompat<Uri> uploadMsg, String acceptType, String capture) {
            openFileChooser2(uploadMsg, null);
        }

    }

    @Override
    public void onReset() {
        finish();
    }

    /**
     * Opens a chooser over the system gallery's image pick, then stores the callbacks for
     * onActivityResult to answer.
     */
    protected final void openFileChooser2(ValueCallbackCompat<Uri> resultCallback, ValueCallbackCompat<Uri[]> resultCallbacks) {
        final Intent intent = new Intent(Intent.ACTION_PICK, null);
        // 调用android的图库
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
        startActivityForResult(Intent.createChooser(intent, getString(R.string.user_choose_pic)), REQUEST_CHOOSE_PICTURE);

        filePathCallback = resultCallback;
        filePathCallbacks = resultCallbacks;
    }


    /**
     * Both chooser branches answer each stored callback once and null it, passing null when
     * nothing usable came back; the page's file input needs that answer to finish.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case REQUEST_CHOOSE_PICTURE:
                // A cancelled pick or missing data passes null to resolveImageUri; otherwise the
                // picked URI may become a file URI.
                Uri imageUri = resolveImageUri(data != null && resultCode == RESULT_OK ? data.getData() : null);

                if (imageUri != null) {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(imageUri);
                        filePathCallback = null;
                    }
                    if (filePathCallbacks != null) {
                        filePathCallbacks.onReceiveValue(new Uri[]{imageUri});
                        filePathCallbacks = null;
                    }
                } else {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                    if (filePathCallbacks != null) {
                        filePathCallbacks.onReceiveValue(null);
                        filePathCallbacks = null;
                    }
                }
                break;

            case REQUEST_CAPTURE:
                if (resultCode == RESULT_OK) {

                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(pendingImageUri);
                        filePathCallback = null;
                    }

                    if (filePathCallbacks != null) {
                        filePathCallbacks.onReceiveValue(new Uri[]{pendingImageUri});
                        filePathCallbacks = null;
                    }
                } else {
                    if (filePathCallback != null) {
                        filePathCallback.onReceiveValue(null);
                        filePathCallback = null;
                    }
                    if (filePathCallbacks != null) {
                        filePathCallbacks.onReceiveValue(null);
                        filePathCallbacks = null;
                    }
                }

                break;

            default:

                break;
        }

        // Request code 10 with a logged-in session reloads the original URL after signing it with
        // UrlUtils.signUrlShort; errors are only logged.
        if (requestCode == 10) {
            if (UserSession.isLoggedIn()) {
                try {
                    if (webView != null) {
                        String url = UrlUtils.signUrlShort(webView
                                .getOriginalUrl());
                        webView.loadUrl(url);
                        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
                    }

                } catch (Exception e) {
                    Logger.exception(e);
                }

            }
        }

        // REQUEST_REFRESH and REQUEST_RELOAD with RESULT_OK reload the page and return without
        // calling the superclass. Every other result, including the picture results above, also
        // reaches super.onActivityResult.
        if (requestCode == REQUEST_REFRESH) {
            if (resultCode == RESULT_OK) {
                if (webView != null) {
                    webView.reload();
                }
                return;
            }
        } else if (requestCode == REQUEST_RELOAD) {
            if (resultCode == RESULT_OK) {
                if (webView != null) {
                    webView.reload();
                }
                return;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }



    /**
     * Holds the activity weakly so a pending delayed message does not keep it alive. Every
     * message, whatever its what value, ends in onHandlerTick and so in closeOrGoBack, and nothing
     * happens if the activity is already gone.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<ShowInfoBrowserActivity> ref;

        public MyHandler(ShowInfoBrowserActivity reference) {
            ref = new WeakReference<>(reference);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (ref.get() == null)
                return;
            ref.get().onHandlerTick();
        }
    }

    /**
     * Created with the activity; onDestroy removes its pending messages.
     */
    private MyHandler handler = new MyHandler(this);

    private void onHandlerTick() {
        closeOrGoBack();
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Saves the live URL when the web view exists, or visitUrl otherwise, together with the
        // copy flag under last_url and cancopy.
        outState.putString("last_url", webView == null ? visitUrl : webView.getUrl());
        outState.putBoolean("cancopy", canCopy);
        super.onSaveInstanceState(outState);
    }

    /**
     * Repeats the loading steps of initWebView for initialUrl: refresh is disabled for URLs
     * starting with the user ID, and a failure hides the web view.
     */
    private void loadInitialUrl(XWebGroup mShowInfoLayout) {
        try {
            if (initialUrl != null) {
                if (initialUrl.startsWith(UserSession.getUserId())) {
                    mShowInfoLayout.setRefreshEnable(false);
                }
                webView.loadUrl(initialUrl);
                SensorsDataAutoTrackHelper.loadUrl2(webView, initialUrl);
            }
        } catch (Exception e) {
            webView.setVisibility(View.GONE);
        }
    }

    @Override
    public void reloadData() {
        loadInitialUrl((XWebGroup) findViewById(R.id.shop_x5webview));
    }

    /**
     * The new intent replaces the old one first, so getIntent reads it. A code_visit_url extra is
     * loaded at once; without one, a pending reload is recorded by storing the current value and
     * setting needsReload, and onResume acts on that.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        String tempURL = getIntent().getStringExtra("code_visit_url");
        if (!TextUtils.isEmpty(tempURL)) {
            if (webView != null) {
                webView.loadUrl(tempURL);
                SensorsDataAutoTrackHelper.loadUrl2(webView, tempURL);
            }
        } else {
            if (shouldReloadOnResume()) {
                lastUrl = AppUtils.getDeviceIdNow();
                needsReload = true;
            }
        }
    }

    @Override
    protected void onPause() {
        try {
            if (webView != null && Build.VERSION.SDK_INT >= 11) {
                webView.onPause();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onPause();
        // The value stored here after super.onPause is what onResume compares against. The SDK
        // check limits the web view pause call to API 11 and later.
        lastUrl = AppUtils.getDeviceIdNow();
    }

    @Override
    protected void onResume() {
        if (webView != null && Build.VERSION.SDK_INT >= 11) {
            webView.onResume();
        }
        super.onResume();
        // The reload happens only after super.onResume and only for a page that has a URL.
        // needsReload is cleared even when the URL is empty, so an empty page does not keep the
        // request.
        if (shouldReloadOnResume()) {
            if (webView != null) {
                needsReload = false; // 重置标志
                if (!TextUtils.isEmpty(webView.getUrl())) {
                    webView.reload();
                }
            }
        }
    }


    // 记录的标识已变化或正在等待刷新时需要重新加载
    private boolean shouldReloadOnResume() {
        // Example: if onPause stored "A" and getDeviceIdNow now returns "B", the result is true;
        // if it returns "A", the result is true only when needsReload is set. A null or empty
        // stored value counts as no change, so before the first pause only needsReload matters.
        return (!TextUtils.isEmpty(lastUrl) && !lastUrl.equals(AppUtils.getDeviceIdNow())) || needsReload;
    }

    private Uri resolveImageUri(Uri imageUri) {
        Uri uri = imageUri;
        try {
            final String[] filePathColumn = {MediaStore.Images.Media.DATA};
            Cursor cursor = managedQuery(uri, filePathColumn, null, null, null);
            //如果没有取到图片 提示
            if (cursor == null) {
                ToastHelper.queueLongRes(R.string.user_choose_pic_fail);
                return null;
            }
            int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            String picturePath = cursor.getString(columnIndex);
            File file = new File(picturePath);
            if (file.isFile())
                uri = Uri.fromFile(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return uri;
    }


    @Override
    public void handleJsonResult(JSONObject jsonData, String code) {
        // The JSON payload is ignored; only code is passed to executeNdAction.
        executeNdAction(code);
    }


    @Override
    public ActionHandler getNdActionHandler() {
        return null;
    }

    @Override
    public boolean onFlingExitExcute() {
        // Fling-to-exit is honoured only when slideToExit is set; otherwise the gesture is
        // refused.
        if (slideToExit) {
            return super.onFlingExitExcute();
        }
        return false;
    }

    @Override
    public HashMap buildParamMap(String bookId, JSONObject jsonObject) {
        return null;
    }

    @Override
    public void onBackPressed() {
        // 忽略默认返回行为
    }

    @Override
    public boolean shouldIntercept(boolean useStatusBar) {
        // useStatusBar true shows the bar and pads the content by its height; false hides the bar
        // and sets the top margin to 0. The result is always true.
        navigationBar.setVisibility(useStatusBar ? View.VISIBLE : View.GONE);
        adjustContentTopMargin(!useStatusBar);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Applies only when the activity has no parent. Back is consumed and just resets the
        // navigation bar when the page was opened from search or the book shop, or whenever a web
        // view exists, and the delete key is always swallowed. Every other key, and every key
        // under a parent, goes to the superclass.
        if (getParent() == null) {
            if (keyCode == KeyEvent.KEYCODE_BACK && (getIntent().getBooleanExtra("code_text_search", false)
                    || getIntent().getBooleanExtra("from_book_shop", false))) {
                navigationBar.resetState();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_BACK && webView != null) {
                navigationBar.resetState();
                return true;
            } else if (keyCode == KeyEvent.KEYCODE_DEL) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }
}
