/*
 * Abstract base giving ad implementations empty, null or false defaults for every method except
 * isSupport, requestAd and configAdvertise, which subclasses must still implement.
 */
package com.tormelin.advertise;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public abstract class AdvertiseApiAdapter implements AdvertiseApi {

    @Override
    public void init(Context context, String appId, String appKey) {

    }

    @Override
    public String getAAId() {
        // Null and false defaults matter to the factory group, which moves on to the next
        // implementation when one returns null or false.
        return null;
    }

    @Override
    public void hideAd() {

    }

    @Override
    public View getAdView(Context context, int adType, String sdkType, int dayCount) {
        return null;
    }

    @Override
    public void bindView(View adContainer, int dayCount, String location) {

    }

    @Override
    public boolean isSupportGoogleAds() {
        return false;
    }

    @Override
    public RewardAd loadRewardAd(Context context, String unitId, AdSdkType adSdkType, AdmobCallback admobCallback, boolean loadOnly) {
        return null;
    }

    @Override
    public void loadFaceBookNativeAd(Context context, String unitId, ViewGroup viewGroup) {

    }

    @Override
    public void fetchSplashAD(Activity activity, ViewGroup container, View skipContainer, String unitId, AdLegacyCallback adLegacyCallback, AdSdkType sdkType) {

    }

    @Override
    public void onDestroy(Activity activity) {

    }
}
