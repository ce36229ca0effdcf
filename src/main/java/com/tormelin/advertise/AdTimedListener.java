package com.tormelin.advertise;

/**
 * 用于广告计时或完成
 */
public interface AdTimedListener extends AdEventListener {
    /**
     * 校准计时的时间
     */
    void onTimeout(long duration);

    /**
     * 广告结束
     */
    void onComplete();
}
