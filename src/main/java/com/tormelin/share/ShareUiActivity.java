/*
 * Runs a full-screen share entry that shares the static title, text, url and image on whichever
 * platform the user picks. startShareUi starts it with a fade, optionally with a bundle. onCreate
 * builds the platform entries with configSharedView, and each selection calls share with
 * defaultListener. defaultListener forwards to a weakly held caller listener and shows any error
 * as a toast. When the bundle sets face2faceKey to true, a navigation bar with a close button is
 * set up and the activity stays open after an activity result; otherwise it finishes.
 */
package com.tormelin.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tormelin.R;
import com.tormelin.common.SmartBarUtils;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.view.NavigationBar;
import com.tormelin.frame.UiUtil;
import com.tormelin.frame.activity.BaseActivity;
import com.tormelin.skin.SkinManager;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.lang.ref.WeakReference;

/**
 * 分享入口
 */
public class ShareUiActivity extends BaseActivity implements View.OnClickListener {
    static String title;

    static String text;

    static String url;

    static String imageUrl;

    static Object extra;

    /**
     * Held weakly, so once the caller's listener is collected, results are dropped apart from the
     * error toast.
     */
    private static WeakReference<ShareListener> listenerRef;

    private static ShareListener defaultListener = new ShareListener() {
        @Override
        public void onError(final int type, final Throwable throwable) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onError(type, throwable);
            }
            // The toast appears whether or not a listener is still reachable.
            ToastHelper.queueShortText(throwable.getMessage());
        }

        @Override
        public void onSuccess(final int type) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onSuccess(type);
            }
        }

        @Override
        public void onCancel(final int type) {
            if (listenerRef != null && listenerRef.get() != null) {
                listenerRef.get().onCancel(type);
            }
        }
    };

    public static boolean sharing = false;

    ShareApi shareApi;

    /**
     * Set only by checkQrcodeMode; false means the activity finishes after any activity result.
     */
    boolean showQrcode;

    public static String sourceType = "1";

    /**
     * This is the bundle key checkQrcodeMode reads; a missing key counts as false.
     */
    public static String face2faceKey = "f2f_key";

    public static void startShareUi(Activity activity) {
        startShareUiWithBundle(activity, null);
    }

    public static void startShareUiWithBundle(Activity activity, Bundle bundle) {
        Intent intent = new Intent(activity, ShareUiActivity.class);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        activity.startActivity(intent);
        // The fade is applied after startActivity, and also to the parent when this activity is
        // hosted inside another.
        activity.overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        if (activity.getParent() != null) {
            activity.getParent().overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        }
    }

    public static void setShareData(ShareListener listener, String shareTitle, String shareText, String shareUrl, String shareImageUrl) {
        // Each call replaces the previous listener. extra is not set here.
        listenerRef = new WeakReference<ShareListener>(listener);
        title = shareTitle;
        text = shareText;
        url = shareUrl;
        imageUrl = shareImageUrl;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result first; then, unless in face-to-face mode, the activity closes.
        shareApi.onActivityResult(requestCode, resultCode, data);
        /** 面对面二维码分享不需要退出 此界面 */
        if (!showQrcode)
            finish();
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (!UiUtil.hasFlag(v.hashCode(), 3000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // A tap on fl_share closes the activity.
        if (v.getId() == R.id.fl_share) {
            finish();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }

        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    // ==================快速分享面板配置相关==============================
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate to take effect. It is used only when the
        // activity was started without extras, as with startShareUi.
        if (getIntent().getExtras() == null) {
            setTheme(R.style.Theme_Share_Ui_Style);
        }
        shareApi = ShareApiProvider.getShareApi(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_ui_layout);
        FrameLayout shareLayout = (FrameLayout) findViewById(R.id.share_layout);
        // No type list is passed, so the implementation decides which entries to show.
        shareApi.configSharedView(shareLayout, null, new PlatformSelectListener() {
            @Override
            public void onPlatformSelected(int type) {
                shareApi.share(ShareUiActivity.this, title, url, text, imageUrl, type, defaultListener, extra);
            }
        });
        findViewById(R.id.fl_share).setOnClickListener(this);
        // Runs after setContentView, because setupNavigationBar looks up views from the layout.
        checkQrcodeMode();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * 检查是否二维码模式（面对面分享）。 没有传入，或否时，都不显示二维码。
     */
    public void checkQrcodeMode() {
        // 检查面对面二维码模式
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // Without the key this stays false.
            showQrcode = extra.getBoolean(face2faceKey, false);
            if (showQrcode) {
                setupNavigationBar();
            }
        }
    }

    /**
     * 适配全面屏。
     */
    public void setupNavigationBar() {
        int navHeight = SmartBarUtils.getSystemNavigationBarHeight(this);
        if (navHeight > 0) {
            View qrcodeView = findViewById(R.id.qrcodeview);
            ViewGroup.LayoutParams lp = qrcodeView.getLayoutParams();
            // The QR view shrinks by half the navigation bar height: 300 px with a 120 px bar
            // gives 300 - 60 = 240 for both sides. The cast applies to the dimension alone, and
            // the halving is integer division.
            lp.width = lp.height = (int) getResources().getDimension(R.dimen.face2face_img_height) - navHeight / 2;
            qrcodeView.requestLayout();
        }

        // The title and close button are set up, and the close button finishes the activity.
        NavigationBar navigationBar = (NavigationBar) findViewById(com.tormelin.share.R.id.navigationBar);
        navigationBar.setTitle(getString(com.tormelin.share.R.string.user_share_app));
        navigationBar.setRightVisible(true);
        navigationBar.setUpRightView(
                null,
                getResources().getString(com.tormelin.share.R.string.close),
                getResources().getDrawable(R.drawable.btn_topbar_edge_selector),
                com.tormelin.share.R.color.btn_topbar_text_selector,
                new View.OnClickListener() {

                    @Override
                    @SensorsDataInstrumented
                    public void onClick(View v) {
                        finish();
                        SensorsDataAutoTrackHelper.trackViewOnClick(v);
                    }
                }
        );
        // The skin's drawable and colour replace the background and text colour just set.
        navigationBar
                .setUpRightViewBg(SkinManager.getInstance().getDrawable("btn_topbar_edge_selector"));
        navigationBar.setUpRightViewTextColor(SkinManager.getInstance()
                .getColorStateList("btn_topbar_text_selector"));
    }
}
