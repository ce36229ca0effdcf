/*
 * Wraps the Umeng analytics and remote-config SDKs behind a singleton whose instance calls are
 * gated by the static enabled flag. getInstance builds the singleton once and computes that flag.
 * init then starts the SDK and registers a listener that activates each fetched remote config and
 * calls applyRemoteConfig. applyRemoteConfig copies each non-empty remote value into static fields
 * of AppConfig, AppConfig2 and PayConstants, rebuilding the URLs derived from them. Event and
 * lifecycle wrappers return early when disabled or given a null context, and log SDK exceptions
 * instead of rethrowing them.
 */
package com.tormelin;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.ui.util.ResourceUtil;

import com.umeng.analytics.MobclickAgent;
import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;
import com.umeng.commonsdk.UMConfigure;

import java.util.Map;

import app.pay.order.PayConstants;

public class AnalyticsManager {

    private static AnalyticsManager instance;
    private static String appKeyName = AppConfig.umengAppKey;
    private static String channelId = AppConfig.umengMessageSecret;

    /**
     * Starts true and is recomputed only when getInstance first constructs the singleton.
     * applyRemoteConfig and preInit do not read it.
     */
    public static boolean enabled = true;

    private AnalyticsManager() {
        initEnabledFlag();
    }

    public static synchronized AnalyticsManager getInstance() {
        if (instance == null) {
            instance = new AnalyticsManager();
        }
        return instance;
    }

    /**
     * Disables analytics in one case only: the stories product build on an SM-N7507 running API
     * level 18. Every other device or build leaves it enabled.
     */
    private void initEnabledFlag() {
        if (ResourceUtil.getBoolean2(R.bool.is_stories_product)
                && AppConfig2.SM_N7507_MODEL.equalsIgnoreCase(Build.MODEL)
                && Build.VERSION.SDK_INT == 18) {
            enabled = false;
        } else {
            enabled = true;
        }
    }

    /**
     * Looks up each parameter by a key held in a string resource. An empty or missing value keeps
     * the current field, so a partial remote config only overrides the values it contains.
     */
    public static void applyRemoteConfig() {
        String tmpValue = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_api_url_head));
        if (!TextUtils.isEmpty(tmpValue)) {
            AppConfig2.apiUrlHead = tmpValue;
        }
        tmpValue = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_pay_base_url));
        // The derived pay URLs are rebuilt from the new base so they stay consistent. A base X
        // gives payUrl X + "/paysdk.ashx", and payUrlFormat is the same path plus a query with
        // seven format placeholders.
        if (!TextUtils.isEmpty(tmpValue)) {
            PayConstants.payBaseUrl = tmpValue;
            PayConstants.payUrl = PayConstants.payBaseUrl + "/paysdk.ashx";
            PayConstants.payUrlFormat = PayConstants.payBaseUrl
                    + "/paysdk.ashx?MerchantID=%d&AppID=%d&ParserVer=%s&Ver=%s&SessionID=%s&DynamicAppKey=%s&Sign=%s";
        }
        tmpValue = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_url_update_base));
        // appUpdateUrl is the new base joined directly to checkBookUpdatePath. That path already
        // begins with "/", so a base ending in a slash would produce a double slash.
        if (!TextUtils.isEmpty(tmpValue)) {
            AppConfig2.upgradeBaseUrl = tmpValue;
            AppConfig2.appUpdateUrl = AppConfig2.upgradeBaseUrl
                    + AppConfig2.checkBookUpdatePath;
        }

        tmpValue = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_img_base_url));
        // viaFlyApkUrl and smileyImageZipUrl were built from the old base when AppConfig2 loaded,
        // so they are reassigned here to follow the new base.
        if (!TextUtils.isEmpty(tmpValue)) {
            AppConfig2.baseImgUrl = tmpValue;
            AppConfig2.viaFlyApkUrl = AppConfig2.baseImgUrl + "/resource/ViaFly.apk";
            AppConfig2.smileyImageZipUrl = AppConfig2.baseImgUrl + "/resource/smiley_image.zip";
        }

        tmpValue = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_feed_back_url));
        if (!TextUtils.isEmpty(tmpValue)) {
            AppConfig.feedbackUrl = tmpValue;
        }

        tmpValue = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_finder_url));
        if (!TextUtils.isEmpty(tmpValue)) {
            AppConfig2.finderUrl = tmpValue;
        }

        tmpValue = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_lazy_book_url));
        if (!TextUtils.isEmpty(tmpValue)) {
            AppConfig2.lazyBookUrl = tmpValue;
        }

        tmpValue = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_show_praise_dis));
        if (!TextUtils.isEmpty(tmpValue)) {
            // A non-numeric value such as "abc" throws NumberFormatException. The exception is
            // caught and printed, and praiseDisplayMode keeps its previous value.
            try {
                AppConfig2.praiseDisplayMode = Integer.valueOf(tmpValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        tmpValue = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_coin_pay_tip));
        if (!TextUtils.isEmpty(tmpValue)) {
            PayConstants.coinPayTip = tmpValue;
        }

        tmpValue = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_share_base_url));
        if (!TextUtils.isEmpty(tmpValue)) {
            AppConfig2.shareBaseUrl = tmpValue;
        }

        tmpValue = UMRemoteConfig.getInstance().getConfigValue(ResourceUtil.getString(R.string.umeng_param_retry_host_config));
        if (!StringUtil.isEmpty(tmpValue)) {
            AppUtils.parseCookieParams(tmpValue);
        }
    }

    public void killProcess(Context context) {
        if (!enabled || null == context)
            return;

        MobclickAgent.onKillProcess(context);
    }

    /**
     * The listener registered here is the only path shown that triggers applyRemoteConfig, so
     * remote values arrive only after this runs. An exception during setup is logged, and enabled
     * stays unchanged.
     */
    public void init(final Context context) {
        if (!enabled)
            return;

        try {
            // 控制日志的输出
            UMConfigure.setLogEnabled(false);
            // 参数远程下发
            UMRemoteConfig.getInstance().setConfigSettings(
                    new RemoteConfigSettings.Builder()
                            .setAutoUpdateModeEnabled(true).build());
            UMRemoteConfig.getInstance().setOnNewConfigfecthed(
                    new OnConfigStatusChangedListener() {

                        @Override
                        public void onFetchComplete() {
                            // Activating the fetched values makes them current in the SDK.
                            // onActiveComplete then fires, and its handler copies the values into
                            // the app's static fields.
                            UMRemoteConfig.getInstance().activeFetchConfig();
                        }

                        @Override
                        public void onActiveComplete() {
                            // 应用更新后的配置
                            applyRemoteConfig();
                        }
                    });
            UMConfigure.init(context, appKeyName,
                    ApplicationInit.deviceId,
                    UMConfigure.DEVICE_TYPE_PHONE, channelId);
            // Pauses shorter than 30 * 1000 = 30000 ms between pause and resume are counted as one
            // continuing session.
            MobclickAgent.setSessionContinueMillis(30 * 1000);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void onEvent(Context context, String eventId) {
        if (!enabled || null == context)
            return;

        try {
            MobclickAgent.onEvent(context, eventId);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void onEventWithLabel(Context context, String eventId, String label) {
        if (!enabled || null == context)
            return;
        try {
            MobclickAgent.onEvent(context, eventId, label);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void onEventWithParams(Context context, String eventId, Map<String, String> map) {
        if (!enabled || null == context)
            return;

        try {
            MobclickAgent.onEvent(context, eventId, map);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void onPause(Context context) {
        if (!enabled || null == context)
            return;

        try {
            MobclickAgent.onPause(context);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    public void onResume(Context context) {
        if (!enabled || null == context)
            return;

        try {
            MobclickAgent.onResume(context);
        } catch (Exception e) {
            Logger.logError(e);
        }
    }

    /**
     * Unlike the other entry points, this ignores enabled and has no try/catch, so SDK exceptions
     * reach the caller.
     */
    public void preInit(Context context) {
        UMConfigure.preInit(context, appKeyName,
                ApplicationInit.deviceId);
    }
}
