package com.tormelin.advertise.facebook;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.MetaDataUtils;
import com.tormelin.advertise.AdLegacyCallback;
import com.tormelin.advertise.AdListener2;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdTimedListener;
import com.tormelin.advertise.AdvertiseApiAdapter;
import com.tormelin.advertise.AdmobCallback;
import com.tormelin.advertise.RewardAd;
import com.facebook.ads.AdSettings;

/**
 * Routes Audience Network requests to per-format loaders created in init.
 */
public class AdvertiseImpl extends AdvertiseApiAdapter {

    private final static String TAG = "AdvertiseImpl";

    private final static String FACEBOOK_APP_ID = "FACEBOOK_APP_ID";

    @Deprecated
    @Override
    public void fetchSplashAD(Activity activity, ViewGroup adContainer, View skipContainer, String posId, AdLegacyCallback adCallback, AdSdkType sdkType) {
    }

    @Override
    public void bindView(View view, int position, String adId) {
        // Callers must not use this method with the Audience Network backend. It always throws.
        throw new RuntimeException("unsupport!!!");
    }

    @Override
    public String getAAId() {
        throw new RuntimeException("unsupport!!!");
    }

    /**
     * Returns false for another SDK, an unhandled type, or a loader left null because init skipped
     * this device or was never called.
     */
    @Override
    public boolean configAdvertise(ViewGroup container, AdSdkType sdkType, AdType adType, String unitId, Object extra, AdListener2 listener) {
        if (sdkType != AdSdkType.FACEBOOK)
            return false;

        switch (adType) {
            case SPLASH:
                // The listener must be an AdTimedListener here, or the cast throws
                // ClassCastException.
                if (splashImpl != null)
                    return splashImpl.loadSplash(container, unitId, extra, (AdTimedListener) listener);
                break;
            case NATIVE:
            case NATIVE_VIDEO:
                if (nativeImpl != null)
                    return nativeImpl.loadNative(container, adType, unitId, extra, listener);
                break;
            case BANNER:
            case NORMAL_BANNER:
                if (bannerImpl != null)
                    return bannerImpl.loadBanner(container, unitId, extra, listener);
                break;
            case REWARDED_VIDEO:
                if (rewardImpl != null)
                    return rewardImpl.loadRewardedVideo(container, unitId, extra, listener);
                break;
        }
        return false;
    }

    @Override
    public View getAdView(Context context, int position, String source, int width) {
        throw new RuntimeException("unsupport!!!");
    }

    @Override
    public void hideAd() {

    }

    @Override
    public void onDestroy(Activity activity) {

    }

    // Devices on which the Audience Network SDK is not initialized
    private boolean isChinaSpecilDevice() {
        boolean not_show_ad = false;
        // If a build field is null, contains throws. The catch then returns the flag as it was set
        // so far.
        try {
            String model = Build.MODEL;
            if ("Huawei HUAWEI Y5 lite".equalsIgnoreCase(model)
                    || "Huawei HUAWEI Mate 20 lite".equalsIgnoreCase(model)
                    || "HWDRA-MG".equalsIgnoreCase(model)
                    || "DRA-LX5".equalsIgnoreCase(model)
            ) {
                not_show_ad = true;
            }

            String brand = Build.BRAND;
            if ("Huawei".equalsIgnoreCase(brand) || "Huawei".equalsIgnoreCase(Build.MANUFACTURER)
                    || "HONOR".equalsIgnoreCase(brand) || "HONOR".equalsIgnoreCase(Build.MANUFACTURER)
            ) {
                if (model.contains("Y5") || Build.DEVICE.contains("Y5") || Build.BOARD.contains("Y5") || Build.PRODUCT.contains("Y5")
                        || model.contains("Y9") || Build.DEVICE.contains("Y9") || Build.BOARD.contains("Y9") || Build.PRODUCT.contains("Y9")
                        || model.contains("20") || Build.DEVICE.contains("20")
                        || model.contains("7S") || Build.DEVICE.contains("7S")
                        || model.contains("P30") || Build.DEVICE.contains("P30")
                        || model.contains("Y6") || Build.DEVICE.contains("Y6")
                        || model.contains("HWDRA-MG") || Build.DEVICE.contains("HWDRA-MG")
                        || model.contains("DRA-LX5") || Build.DEVICE.contains("DRA-LX5")
                ) {
                    not_show_ad = true;
                }
            }

            if ("Motorola".equalsIgnoreCase(brand) || "Motorola".equalsIgnoreCase(Build.MANUFACTURER)
                    || "moto".equalsIgnoreCase(brand) || "moto".equalsIgnoreCase(Build.MANUFACTURER)
            ) {
                if (model.contains("e5") || Build.DEVICE.contains("e5")
                        || model.contains("20") || Build.DEVICE.contains("20")
                ) {
                    not_show_ad = true;
                }
            }

            if ("Redmi".equalsIgnoreCase(brand) || "Redmi".equalsIgnoreCase(Build.MANUFACTURER)
                    || "Xiaomi".equalsIgnoreCase(brand) || "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER)
            ) {
                if (model.contains("9A") || Build.DEVICE.contains("9A")
                        || model.contains("Y5") || Build.DEVICE.contains("Y5")
                        || model.contains("3A") || Build.DEVICE.contains("3A")
                ) {
                    not_show_ad = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return not_show_ad;
    }

    /**
     * Loads without a listener, so results are not reported. The context argument is not used.
     */
    @Override
    public void loadFaceBookNativeAd(Context context, String positionId, ViewGroup adContainer) {
        if (nativeImpl != null) {
            nativeImpl.loadNative(adContainer, AdType.NATIVE, positionId, null, null);
        }
    }

    @Override
    public void init(Context context, String positionId, String adPosJs) {
        // The app id is read before the device check, so error and success reports carry it even
        // where the SDK is skipped.
        FacebookConstants.appId = MetaDataUtils.getMetaStringNoPrefix(context, "com.facebook.sdk.ApplicationId");
        // On matched devices every loader stays null, so all configAdvertise calls return false.
        if (!isChinaSpecilDevice()) {
            AudienceNetworkInit.initialize2(context);
            AdSettings.setIntegrationErrorMode(AdSettings.IntegrationErrorMode.INTEGRATION_ERROR_CRASH_DEBUG_MODE);
            // Calling init again replaces the loaders. initialize2 keeps the SDK from being set up
            // twice.
            splashImpl = new SplashImpl();
            nativeImpl = new NativeImpl(context);
            bannerImpl = new BannerImpl(context);
            rewardImpl = new RewardImpl();
        }
    }

    private SplashImpl splashImpl;
    private NativeImpl nativeImpl;
    private BannerImpl bannerImpl;
    private RewardImpl rewardImpl;

    @Override
    public boolean isSupport(AdSdkType sdkType, AdType adType) {
        if (sdkType != AdSdkType.FACEBOOK)
            return false;

        switch (adType) {
            case NATIVE:
            case NATIVE_VIDEO:
            case BANNER:
            case NORMAL_BANNER:
            case REWARDED_VIDEO:
                return true;
        }

        return false;
    }

    @Override
    public void requestAd(AdSdkType sdkType, AdType adType, String unitId, AdListener2 listener) {

    }

    @Override
    public boolean isSupportGoogleAds() {
        throw new RuntimeException("unsupport!!!");
    }

    @Override
    public RewardAd loadRewardAd(Context context, String unitId, AdSdkType sdkType, AdmobCallback callback, boolean isAutoSkip) {
        throw new RuntimeException("nosupport!!!!");
    }
}
