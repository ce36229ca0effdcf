/*
 * Loads an Audience Network rewarded video for a placement and shows it as soon as it loads,
 * translating SDK events into the project's callbacks. The container supplies only the Context.
 * The listener tracks whether the reward was earned, so a close reports onAdSkip only when no
 * onAdReward came first. The ad is destroyed after an error, a completion or a close. Success and
 * errors go to AdListener2, clicks to AdEventListener, and reward and skip to AdFullEventListener.
 */
package com.tormelin.advertise.facebook;

import android.content.Context;
import android.view.ViewGroup;

import com.tormelin.advertise.AdEventListener;
import com.tormelin.advertise.AdFullEventListener;
import com.tormelin.advertise.AdListener2;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

public class RewardImpl {

    private static final String TAG = "FacebookRewardImpl";

    public boolean loadRewardedVideo(ViewGroup adContainer, String positionId, Object extData, AdListener2 adCallback) {

        Context context = adContainer.getContext();

         // Declared final so the anonymous listener can show and destroy this same instance.
         final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context, positionId);

        // Create listeners for the Rewarded Video Ad
        RewardedVideoAdListener rewardedVideoAdListener = new RewardedVideoAdListener() {
            // Starts false and is set only on completion, so a close without a full view counts as
            // a skip.
            private boolean rewarded;

            @Override
            public void onError(Ad ad, AdError error) {
                if (adCallback != null) {
                    adCallback.onError(new AdvertiseError(AdSdkType.FACEBOOK, AdType.REWARDED_VIDEO, FacebookConstants.appId, positionId, error.getErrorCode(), error.getErrorMessage()));
                }

                // Any Throwable from destroy is swallowed, so it cannot propagate out of the SDK
                // callback.
                try {
                    ad.destroy();
                } catch (Throwable ex) {

                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Rewarded Video Ad loaded callback

                if (adCallback != null)
                    adCallback.onSuccess(AdSdkType.FACEBOOK, AdType.REWARDED_VIDEO, FacebookConstants.appId, positionId);

                // Shows immediately on load, so success is reported before the video appears and
                // callers cannot defer display.
                rewardedVideoAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Rewarded Video Ad clicked callback
                if (adCallback != null && adCallback instanceof AdEventListener) {
                    ((AdEventListener) adCallback).onAdClick(AdSdkType.FACEBOOK, AdType.REWARDED_VIDEO, FacebookConstants.appId, positionId);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Rewarded Video Ad impression logged callback
            }

            @Override
            public void onRewardedVideoCompleted() {
                // Set before the reward callback and the destroy, so the later close sees it even
                // if either of those throws.
                rewarded = true;
                // Rewarded Video View Complete - the callback will be called when a user watch a full video.
                if (adCallback != null && adCallback instanceof AdFullEventListener)
                    ((AdFullEventListener) adCallback).onAdReward(AdSdkType.FACEBOOK, AdType.REWARDED_VIDEO, FacebookConstants.appId, positionId);

                try {
                    // The ad may be destroyed both here and again on close; each call sits in its
                    // own try so neither can throw out of the listener.
                    rewardedVideoAd.destroy();
                } catch (Throwable ex) {

                }
            }

            @Override
            public void onRewardedVideoClosed() {
                // Rewarded Video View Closed - This callback will be called once the ad view will be closed.
                if (!rewarded && adCallback != null && adCallback instanceof AdFullEventListener)
                    ((AdFullEventListener) adCallback).onAdSkip(AdSdkType.FACEBOOK, AdType.REWARDED_VIDEO, FacebookConstants.appId, positionId);

                try {
                    rewardedVideoAd.destroy();
                } catch (Throwable ex) {

                }
            }
        };

            rewardedVideoAd.loadAd(
                    rewardedVideoAd.buildLoadAdConfig()
                            .withAdListener(rewardedVideoAdListener)
                            .build());

        // Returns true as soon as the request starts; the outcome arrives through adCallback.
        return true;
    }

}
