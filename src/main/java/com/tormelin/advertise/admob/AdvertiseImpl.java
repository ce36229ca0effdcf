/*
 * Adapts the Google Mobile Ads SDK to the AdvertiseApiAdapter contract. init reads the AdMob app
 * id from manifest metadata into ChangXiangView.appId. It starts MobileAds only when
 * isGoogleServiceAvailable is true and isChinaSpecilDevice is false, then creates the per-format
 * helpers. The volatile init flag, set by the SDK's completion callback, gates isSupport and
 * configAdvertise. configAdvertise sends each ad type to the native, banner, rewarded or splash
 * helper. Several other adapter methods are empty, return null, or throw "unsupport!!!".
 */
package com.tormelin.advertise.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.applovin.sdk.AppLovinPrivacySettings;
import com.tormelin.advertise.AdLegacyCallback;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseApiAdapter;
import com.tormelin.advertise.AdListener2;
import com.tormelin.advertise.AdmobCallback;
import com.tormelin.advertise.RewardAd;
import com.tormelin.advertise.admob.advertisingid.AdvertisingIdFetcher;
import com.tormelin.MetaDataUtils;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.AdapterStatus;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;

import java.util.Map;

public class AdvertiseImpl extends AdvertiseApiAdapter {

    private static final String TAG = "AdvertiseImpl";

    /**
     * Manifest metadata key that init reads through MetaDataUtils.getMetaStringNoPrefix.
     */
    private static final String ADMOB_APP_ID = "com.google.android.gms.ads.APPLICATION_ID";

    private AdmobRewardedImpl rewardedImpl;
    private AdmobSplashImpl splashImpl;
    private AdmobNativeImpl nativeImpl;
    private AdmobBannerImpl bannerImpl;

    /**
     * Written in the MobileAds completion callback and read by isSupport and configAdvertise. It
     * is volatile so the write is visible to readers on any thread.
     */
    private volatile boolean init = false;

    public AdvertiseImpl() {

    }

    // 是否国内品牌机
    private boolean isChinaSpecilDevice()
    {
        // Starts false, and every later rule can only set it to true, so one match is enough.
        // Brand and manufacturer are compared ignoring case, but the contains checks are
        // case-sensitive. For example, BRAND "moto" with MODEL containing "e5" returns true, while
        // a model containing only "E5" does not match that block.
        boolean result = false;
        try {
            String model = android.os.Build.MODEL;
            if ("Huawei HUAWEI Y5 lite".equalsIgnoreCase(model) || "Huawei HUAWEI Mate 20 lite".equalsIgnoreCase(model)) {
                result = true;
            } else if ("HWDRA-MG".equalsIgnoreCase(model) || "DRA-LX5".equalsIgnoreCase(model)) {
                result = true;
            }
            // These are substring tests, so any Huawei or Honor model or device string containing
            // "20" matches. For example, a model "ABC-L20" returns true.
            if ("Huawei".equalsIgnoreCase(Build.BRAND) || "Huawei".equalsIgnoreCase(Build.MANUFACTURER) || "HONOR".equalsIgnoreCase(Build.BRAND) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER)){
                if (Build.MODEL.contains("Y5") || Build.DEVICE.contains("Y5") || Build.BOARD.contains("Y5") || Build.PRODUCT.contains("Y5")
                        || Build.MODEL.contains("Y9") || Build.DEVICE.contains("Y9") || Build.BOARD.contains("Y9") || Build.PRODUCT.contains("Y9")
                        || Build.MODEL.contains("20") || Build.DEVICE.contains("20") || Build.MODEL.contains("7S") || Build.DEVICE.contains("7S")
                        || Build.MODEL.contains("P30") || Build.DEVICE.contains("P30") || Build.MODEL.contains("Y6") || Build.DEVICE.contains("Y6")
                        || Build.MODEL.contains("HWDRA-MG") || Build.DEVICE.contains("HWDRA-MG") || Build.MODEL.contains("DRA-LX5") || Build.DEVICE.contains("DRA-LX5")
                ){
                    result = true;
                }
            }
            if ("Motorola".equalsIgnoreCase(Build.BRAND) || "Motorola".equalsIgnoreCase(Build.MANUFACTURER) || "moto".equalsIgnoreCase(Build.BRAND) || "moto".equalsIgnoreCase(Build.MANUFACTURER)){
                if (Build.MODEL.contains("e5") || Build.DEVICE.contains("e5") || Build.MODEL.contains("20") || Build.DEVICE.contains("20") ){
                    result = true;
                }
            }
            if ("Redmi".equalsIgnoreCase(Build.BRAND) || "Redmi".equalsIgnoreCase(Build.MANUFACTURER) || "Xiaomi".equalsIgnoreCase(Build.BRAND) || "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)){
                if(Build.MODEL.contains("9A") || Build.DEVICE.contains("9A")|| Build.MODEL.contains("Y5") || Build.DEVICE.contains("Y5")|| Build.MODEL.contains("3A") || Build.DEVICE.contains("3A")){
                    result = true;
                }
            }
        } catch (Exception e) {
            // Any exception while reading Build fields is printed, and the result reached so far
            // is returned.
            e.printStackTrace();
        }
        return result;
    }

    private boolean isGoogleServiceAvailable(Context context) {
        // Compares the code returned by f_2.u().j(context) with ConnectionResult.SUCCESS. Any
        // other code counts as unavailable.
        return com.google.android.gms.common.f_2.u().j(context) ==
                com.google.android.gms.common.ConnectionResult.SUCCESS;
    }

    @Override
    public void init(Context context, String appId, String appKey) {
        // The application context is used from here on, so the helpers and the completion callback
        // do not hold the caller's context.
        context = context.getApplicationContext();

        // appId is filled before the availability check, so it is set even on devices where
        // MobileAds is never started.
        ChangXiangView.appId = MetaDataUtils.getMetaStringNoPrefix(context, ADMOB_APP_ID);

        try {
            // When this check fails, MobileAds is skipped and init stays false. isSupport and
            // configAdvertise then return false for every type, even though the helpers below are
            // still created.
            if (isGoogleServiceAvailable(context) && !isChinaSpecilDevice()) {

                WebView webView = new WebView(context);

                // finalContext copies the reassigned parameter, because the anonymous listener can
                // only capture effectively final locals.
                Context finalContext = context;
                MobileAds.initialize(finalContext, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus initializationStatus) {
                        // The flag is set before fetchAdvertisingId runs, so ads can be configured
                        // before the advertising id fetch has been started.
                        init = true;
                        AdvertisingIdFetcher.fetchAdvertisingId(finalContext);
                        Map<String, AdapterStatus> statusMap = initializationStatus.getAdapterStatusMap();
                        for (String adapterClass : statusMap.keySet()) {
                            AdapterStatus status = statusMap.get(adapterClass);
                            String.format(
                                    "Adapter name: %s, Description: %s, Latency: %d",
                                    adapterClass, status.getDescription(), status.getLatency());
                        }
                    }
                });
            }

            // Helpers are created after the optional SDK start. If anything before them throws,
            // they stay null, and configAdvertise's null checks then return false.
            splashImpl = new AdmobSplashImpl();
            nativeImpl = new AdmobNativeImpl(context);
            bannerImpl = new AdmobBannerImpl(context);
            rewardedImpl = new AdmobRewardedImpl();
            // 设置AppLovin用户已同意
            AppLovinPrivacySettings.setHasUserConsent(true,context);
            // 标记为年龄受限用户
            AppLovinPrivacySettings.setIsAgeRestrictedUser(true,context);
        }catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    public boolean isSupport(AdSdkType adSdkType, AdType adType) {
        // Supported only after SDK start completes, only for ADMOB, and only for NATIVE,
        // NATIVE_VIDEO, BANNER and REWARDED_VIDEO.
        if (!init) {
            return false;
        }

        if (adSdkType != AdSdkType.ADMOB) {
            return false;
        }

        // Switching on a null adType throws NullPointerException.
        switch (adType) {
            case NATIVE:
            case NATIVE_VIDEO:
            case BANNER:
            case REWARDED_VIDEO:
                return true;
        }

        return false;
    }

    @Override
    public boolean isSupportGoogleAds() {
        return true;
    }

    @Override
    public RewardAd loadRewardAd(Context context, String adId, AdSdkType sdkType, AdmobCallback callback, boolean onEvent) {
        // Always returns null. In this class, rewarded ads are loaded through configAdvertise with
        // REWARDED_VIDEO.
        return null;
    }

    @Override
    public boolean configAdvertise(ViewGroup viewGroup, AdSdkType adSdkType, AdType adType, String adId, Object config, AdListener2 listener) {
        // Uses the same gates as isSupport, and each case also returns false if its helper was
        // never created.
        if (!init) {
            return false;
        }

        if (adSdkType != AdSdkType.ADMOB) {
            return false;
        }

        switch (adType) {
            case NATIVE:
            case NATIVE_VIDEO:
                // NATIVE and NATIVE_VIDEO share one native loader, with adId passed as the ad unit
                // id.
                return nativeImpl != null && nativeImpl.loadNative(viewGroup, adId, config, listener);
            case BANNER:
                return bannerImpl != null && bannerImpl.loadBanner(viewGroup, adId, config, listener);
            case REWARDED_VIDEO:
                return rewardedImpl != null && rewardedImpl.loadRewarded(viewGroup, adId, config, listener);
            case SPLASH:
                // SPLASH returns true whenever the helper exists, because showSplash does nothing.
                return splashImpl != null && splashImpl.showSplash(viewGroup, adId, config, listener);
        }
        return false;
    }

    @Override
    public void requestAd(AdSdkType adSdkType, AdType adType, String adUnitId, AdListener2 adRequestListener) {

    }

    @Override
    public void loadFaceBookNativeAd(Context context, String unitId, ViewGroup viewGroup) {
        // Throws on every call, whatever the arguments.
        throw new RuntimeException("unsupport!!!");
    }

    @Override
    @Deprecated
    public void fetchSplashAD(Activity activity, ViewGroup viewGroup, View view, String codeId, AdLegacyCallback callback, AdSdkType adSdkType) {

    }

    @Override
    public String getAAId() {
        // Reads the static field directly. This class starts a fetch only in the MobileAds
        // completion callback, so when init skips MobileAds nothing here requests the id.
        return AdvertisingIdFetcher.advertisingId;
    }

    @Override
    public void bindView(View view, int code, String tag) {
        throw new RuntimeException("unsupport!!!");
    }

    @Override
    public View getAdView(Context context, int viewType, String codeId, int width) {
        throw new RuntimeException("unsupport!!!");
    }

    @Override
    public void hideAd() {

    }

    @Override
    public void onDestroy(Activity activity) {

    }
}
