/*
 * Concrete AdvertiseApi in which every method does nothing or returns null or false, except
 * isSupportGoogleAds, which returns true. Unlike AdvertiseApiAdapter it can be instantiated
 * directly, and it reports support for no SDK and ad type pair.
 */
package com.tormelin.advertise;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

public class AdvertiseApiStubImpl implements AdvertiseApi {

    @Override
    public void init(Context context, String appId, String appKey) {

    }

    @Override
    public String getAAId() {
        return null;
    }

    @Override
    public boolean isSupport(AdSdkType type, AdType adType) {
        // Answering false for every pair keeps callers that check isSupport first from routing any
        // request here.
        return false;
    }

    @Override
    public void requestAd(AdSdkType type, AdType adType, String adUnit, AdListener2 adListener) {

    }

    @Override
    public <T extends AdListener2> boolean configAdvertise(ViewGroup viewGroup, AdSdkType adSdkType, AdType adType, String adUnitId, Object param, T adListener) {
        return false;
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
        // The one true answer: a caller checking Google ads support sees this stub as supporting
        // them even though loadRewardAd returns null.
        return true;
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
