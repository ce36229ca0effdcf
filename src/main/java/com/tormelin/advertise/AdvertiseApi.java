/*
 * Contract shared by the per-SDK ad implementations and by the group in AdvertiseFactory that fans
 * each call out to them. isSupport reports whether an implementation handles an SDK and ad type
 * pair, the request, configure and load methods start ads, and results come back through listener
 * and callback objects.
 */
package com.tormelin.advertise;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.Marker;

/**
 * 广告sdk接口
 */

public interface AdvertiseApi extends Marker {

    void init(Context context, String appId, String appKey);

    String getAAId();


    /**
     * 是否支持该广告平台及广告类型
     */
    boolean isSupport(AdSdkType adSdkType, AdType adType);

    /**
     * Returns nothing; outcomes reach the caller only through adListener.
     */
    void requestAd(AdSdkType adSdkType, AdType adType, String adUnitId, AdListener2 adListener);

    /**
     * 配置广告
     */
    <T extends AdListener2> boolean configAdvertise(ViewGroup viewGroup, AdSdkType adSdkType, AdType adType, String adUnitId, Object param, T adListener);

    /**
     *
     * 隐藏广告
     */
    void hideAd();

    /**
     * 获取广告的 view
     */
    View getAdView(Context context, final int adType, final String sdkType, final int layoutResId);

    /**
     * 广告子类实现接口绑定对应的adView
     */
    void bindView(View itemView, int position, String adSdkType);

    boolean isSupportGoogleAds();

    /**
     * Through the factory group, implementations after the first one returning a non-null RewardAd
     * are never asked.
     */
    RewardAd loadRewardAd(Context context, String unitId, AdSdkType sdkType, AdmobCallback callback, boolean is_perform_webview);

    void loadFaceBookNativeAd(Context context, String unitId, ViewGroup viewGroup);

    /**
     * adSDK 启动页广告
     *
     * @param container    广告容器
     * @param skipView     跳过按钮
     */
    @Deprecated
    void fetchSplashAD(Activity activity, ViewGroup container, View skipView, String codeId, AdLegacyCallback adLegacyCallback, AdSdkType sdkType);

    /**
     * 生命周期回调 销毁
     */
    void onDestroy(Activity activity);
}
