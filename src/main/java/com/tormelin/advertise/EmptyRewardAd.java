/*
 * RewardAd holding no ad object whose reward callback does nothing.
 */
package com.tormelin.advertise;

public class EmptyRewardAd extends RewardAd {
    public EmptyRewardAd() {
        super(null);
    }

    @Override
    public void onReward() {

    }
}
