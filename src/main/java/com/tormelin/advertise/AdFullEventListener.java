package com.tormelin.advertise;

/**
 * Adds skip and reward events. wrapListener forwards them directly but sends errors into the
 * fallback chain.
 */
public interface AdFullEventListener extends AdEventListener {

    /**
     * 跳过广告
     *
     * @param adSdkType 广告类型
     * @param adType    广告形式
     * @param appId     软件Id
     * @param gdsId     供应方广告Id
     */
    void onAdSkip(
            AdSdkType adSdkType,
            AdType adType,
            String appId,
            String gdsId);

    /**
     * 奖励下发
     *
     * @param adSdkType 广告类型
     * @param adType    广告形式
     * @param appId     软件Id
     * @param gdsId     供应方广告Id
     */
    void onAdReward(AdSdkType adSdkType, AdType adType, String appId, String gdsId);
}
