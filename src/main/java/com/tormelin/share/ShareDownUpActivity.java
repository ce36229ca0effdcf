/*
 * Shows a bottom share panel and sends share requests to the singleton ChangduShareApi. Callers
 * first store the title, content, image url, target url, flags and extra in static fields through
 * the setShareData methods. They then call shareWithConfig, share2, shareOnPlatform or
 * shareOnPlatformByCode, and every one of these reads those fields at share time. When the panel
 * opens, it builds its entries through configSharedView and shares on selection. Results pass
 * through shareCallback, which moves to the UI thread and forwards them to the static listener.
 */
package com.tormelin.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.AppConfig;
import com.tormelin.common.ActivityStack;
import com.tormelin.common.ToastHelper;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.frame.activity.BaseDownUpActivity;
import com.tormelin.mainutil.AppUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

/**
 * 分享弹窗
 */
public class ShareDownUpActivity extends BaseDownUpActivity implements View.OnClickListener {
    /**
     * This intent extra carries the int[] of share types; it is absent when parsing gave null.
     */
    public static final String PLATFORM_CONFIG_KEY = "KEY_PLATFORM_CONFIG";
    /**
     * This request code is used by startActivityForResult in shareWithConfig.
     */
    public static int shareRequestCode = 2223;
    /**
     * The share data persists across shares until the setShareData methods run again, and each
     * entry point reads it when it shares.
     */
    static String shareTitle;
    static String shareContent;
    static String shareImageUrl;
    static String shareTargetUrl;
    static int shareFlags;
    /**
     * Kept static so that a recreated panel instance can still reach it. It is set only when
     * shareWithConfig opens the panel.
     */
    private static ShareListener staticListener;
    static Object shareExtra;
    ShareApi shareApi;
    private View sharedView;

    /**
     * True from onSaveInstanceState until the next onResume; onDestroy uses it to decide whether
     * to clear staticListener.
     */
    private boolean stateSaved = false;

    public static void shareWithConfig(Activity activity, String shareIds, ShareListener listener) {
        // "5" gives {TYPE_WECHAT} and shares at once. "1,5" gives two types and opens the panel
        // with both. A null or unparsable config gives null and opens the panel with every entry
        // configSharedView chooses.
        int[] shareTypes = ShareUtils.parsePlatformIds(shareIds);
        // On the single-type path the listener goes straight to the api, and staticListener keeps
        // whatever value it had before.
        if (shareTypes != null && shareTypes.length == 1) {
            shareOnPlatform(activity, shareTypes[0], listener);
        } else {
            staticListener = listener;
            Intent intent = new Intent(activity, ShareDownUpActivity.class);
            if (shareTypes != null) {
                intent.putExtra(PLATFORM_CONFIG_KEY, shareTypes);
            }
            activity.startActivityForResult(intent, shareRequestCode);
        }
    }

    public static void setShareData(String title, String content, String pictureUrl, String targetUrl) {
        setShareDataWithFlags(title, content, pictureUrl, targetUrl, 0);
    }

    public static void setShareDataWithFlags(
            String title,
            String content,
            String pictureUrl,
            String targetUrl,
            int flags
    ) {
        setShareDataFull(title, content, pictureUrl, targetUrl, flags, null);
    }

    /**
     * Overwrites all six fields together. setShareData passes flags 0 and a null extra, so calling
     * it clears any earlier extra.
     */
    public static void setShareDataFull(
            String title,
            String content,
            String pictureUrl,
            String targetUrl,
            int flags,
            Object extra
    ) {
        shareTitle = title;
        shareContent = content;
        shareImageUrl = pictureUrl;
        shareTargetUrl = targetUrl;
        shareFlags = flags;
        shareExtra = extra;
    }

    /**
     * Passes the static data in the order title, image url, content, target url, then the type,
     * listener and extra.
     */
    public static final void shareOnPlatform(Activity context, int shareType, ShareListener listener) {
        ChangduShareApi shareApi = ShareApiProvider.getShareApi(context);
        shareApi
                .share(context, shareTitle, shareImageUrl, shareContent, shareTargetUrl, shareType, listener, shareExtra);
    }

    /**
     * A null or non-numeric code leaves code at -1 and only logs. "5" maps to TYPE_WECHAT, while an
     * unmapped number such as "7" returns without sharing.
     */
    public static final void shareOnPlatformByCode(Activity context, String shareCode, ShareListener listener) {
        int code = -1;
        try {
            code = Integer.valueOf(shareCode.trim());
        } catch (Throwable e) {
        }
        if (code == -1) {
            Logger.error("分享参数异常");
            return;
        }
        int shareType = ShareUtils.mapShareCode(code);
        if (shareType == -1) {
            Logger.debug("分享平台未设置。");
            return;
        }
        shareOnPlatform(context, shareType, listener);
    }

    // ==================快速分享面板配置相关==============================
    public static void share2(Activity activity, ShareListener listener) {
        shareWithConfig(activity, null, listener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards every result after the base class; shareApi is assigned in initContent.
        shareApi.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    @SensorsDataInstrumented
    public void onClick(View v) {
        if (!AppUtils.isFrameEnabled(v.hashCode(), 3000)) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    @Override
    protected void onDestroy() {
        // 状态已保存时保留监听
        if (!stateSaved) {
            // A finishing panel drops the caller's listener here. When state was saved, the
            // instance may be recreated, and the new instance still needs the listener.
            staticListener = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resetting here means a destroy after the panel returns to the foreground does clear the
        // listener.
        stateSaved = false;
        if (AppConfig.debugLog) {
            Logger.debug("ActivityManager.getInstance().getStackCount() =============" + (ActivityStack
                    .getInstance().size()));
        }
        // 只有一层时，退出Activity
        if (ActivityStack.getInstance().size() == 1) {
            finish();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Set after the base class has saved its state; onDestroy reads it.
        stateSaved = true;
    }

    @Override
    protected void initContent(Bundle savedInstanceState) {
        shareApi = ShareApiProvider.getShareApi(this);
        // This is null when the intent carried no config, as with share2.
        int[] configedShareIds = this.getIntent().getIntArrayExtra(PLATFORM_CONFIG_KEY);
        // Relies on sharedView having already been set by createContentView; the static flags
        // choose how the entries are built.
        shareApi.configSharedView(

                (ViewGroup) sharedView, configedShareIds, new PlatformSelectListener() {
                    @Override
                    public void onPlatformSelected(final int shareType) {
                        // 类型3和31且附加数据为ShareInfo时，先请求分享内容再分享
                        if ((shareType == ShareConstants.TYPE_WECHAT
                                || shareType == ShareConstants.TYPE_WECHAT_CIRCLE)
                                && (shareExtra instanceof ShareInfo)) {
                            // TYPE_WECHAT requests with 1, TYPE_WECHAT_CIRCLE with 2.
                            final int sharePlatform;
                            if (shareType == ShareConstants.TYPE_WECHAT) {
                                sharePlatform = 1;
                            } else {
                                sharePlatform = 2;
                            }
                            ((ShareInfo) shareExtra).setUrl(shareTargetUrl);
                            // Paired with hideWaiting as the first step of the callback.
                            showWaiting(0);
                            ShareHelper.requestShare(
                                    ShareDownUpActivity.this, sharePlatform, new
                                            ShareHelper.ShareCallback() {
                                                @Override
                                                public void onResult(String text, Object obj) {
                                                    hideWaiting();
                                                    ShareUtils.reportShareError(shareType);

                                                    String title;
                                                    String url;
                                                    // Returned text such as "Hi" becomes the title, and
                                                    // the url is sent empty. Empty text falls back to
                                                    // the static title and target url. In both cases the
                                                    // callback's obj replaces shareExtra as the extra.
                                                    if (!TextUtils.isEmpty(text)) {
                                                        title = text;
                                                        url = "";
                                                    } else {
                                                        title = shareTitle;
                                                        url = shareTargetUrl;
                                                    }
                                                    if (shareApi != null) {
                                                        shareApi.share(
                                                                ShareDownUpActivity.this, title,
                                                                shareImageUrl, shareContent, url,
                                                                shareType,
                                                                shareCallback, obj);
                                                    }
                                                }
                                            },
                                    shareExtra
                            );
                            // Returning skips the direct share below, because the callback
                            // performs the share.
                            return;
                        }
                        // reportShareError sends an event only for TYPE_FACEBOOK, TYPE_LINE,
                        // TYPE_TWITTER, TYPE_GOOGLE, TYPE_MESSENGER and TYPE_WHATSAPP.
                        ShareUtils.reportShareError(shareType);
                        shareApi.share(
                                ShareDownUpActivity.this, shareTitle, shareImageUrl, shareContent,
                                shareTargetUrl, shareType, shareCallback, shareExtra);
                    }
                }, shareFlags
        );
    }

    @Override
    protected View createContentView() {
        // Stored so that initContent can hand it to configSharedView as the container.
        sharedView = createShareView(ShareDownUpActivity.this);
        return sharedView;
    }

    /**
     * Each result is reposted to the UI thread before it reaches staticListener. With no listener,
     * errors are logged and shown as a toast, while success and cancel are dropped.
     */
    private ShareListener shareCallback = new ShareListener() {
        @Override
        public void onError(final int type, final Throwable throwable) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (staticListener != null) {
                        staticListener.onError(type, throwable);
                    } else {
                        Logger.debug(throwable.getMessage());
                        ToastHelper.queueShortText(throwable.getMessage());
                    }
                }
            });
        }

        @Override
        public void onSuccess(final int type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (staticListener != null) {
                        staticListener.onSuccess(type);
                    }
                }
            });
        }

        @Override
        public void onCancel(final int type) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (staticListener != null) {
                        staticListener.onCancel(type);
                    }
                }
            });
        }
    };

    /**
     * 创建分享视图。
     *
     * @param context
     * @return
     */
    protected View createShareView(Context context) {
        // Inflated without a parent, so the root's layout params come from the base class's
        // placement.
        return LayoutInflater.from(context).inflate(com.tormelin.R.layout.share_dialog_layout, null);
    }
}
