package com.tormelin.advertise;

/**
 * Admob 广告回调
 */
public interface AdmobCallback {
    /**
     * 激励视频播放开始
     */
    void onStart();

    /**
     * 激励视频验证
     */
    void onRewardVerify(String onlineId, String admobServerParams, int rewardAmount);

    /**
     * 激励视频播放结束
     */
    void onAdFinished();

    /**
     * 广告失败
     */
    void onAdFailed(int errorCode, String reason);

    /**
     * 广告关闭
     */
    void onAdClosed();

    /**
     * 广告加载完成
     */
    void onAdLoaded();

    /**
     * 广告点击
     */
    void onAdOpened();
}
