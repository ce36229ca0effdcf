/*
 * Declares one callback, onReady, fired when an ad is ready.
 */
package com.tormelin.advertise;

public interface AdReadyListener {

    /**
     * 广告准备完毕
     */
    void onReady();
}
