package com.tormelin.advertise;

/**
 * Minimal callback taken by every ad request; the event interfaces extend it.
 */
public interface AdListener2 {

    /**
     * 广告数据展示成功
     *
     * @param adSdkType 广告类型
     * @param adType    广告形式
     * @param appId     软件Id
     * @param gdsId     供应方广告Id
     */
    void onSuccess(
            AdSdkType adSdkType,
            AdType adType,
            String appId,
            String gdsId);

    /**
     * 广告数据无法展示
     */
    void onError(AdvertiseError error);
}
