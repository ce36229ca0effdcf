package com.tormelin.advertise;

/**
 * 支持广告点击、展示等事件
 */
public interface AdEventListener extends AdListener2 {

    /**
     * 广告展示
     *
     * @param adSdkType 广告类型
     * @param adType    广告形式
     * @param appId     软件Id
     * @param gdsId     供应方广告Id
     */
    void onAdShow(
            AdSdkType adSdkType,
            AdType adType,
            String appId,
            String gdsId);

    /**
     * 点击广告
     *
     * @param adSdkType 广告类型
     * @param adType    广告形式
     * @param appId     软件Id
     * @param gdsId     供应方广告Id
     */
    void onAdClick(
            AdSdkType adSdkType,
            AdType adType,
            String appId,
            String gdsId);
}
