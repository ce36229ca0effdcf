/*
 * Single callback for ad closing, with no ad details passed.
 */
package com.tormelin.advertise;

public interface AdvertiseListener {
    /**
     * 广告关闭
     */
    void onAdClosed();
}
