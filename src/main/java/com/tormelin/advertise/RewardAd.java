/*
 * Wraps an SDK-specific ad object of type T; lifecycle hooks default to no-ops, and subclasses
 * must implement only onReward.
 */
package com.tormelin.advertise;

import android.content.Context;

public abstract class RewardAd<T> {

    protected T adObject;

    public RewardAd(T adObject) {
        this.adObject = adObject;
    }

    public void onShow(){}

    public void onError(String errCode){}

    public void onLoad(Context context){}

    public void onPause(Context context){}

    public void onResume(Context context){}

    public void onClose(){}

    public abstract void onReward();
}
