/*
 * Loads one rewarded ad at a time and shows it as soon as it loads, reporting events to an
 * AdListener2. loadRewarded sets a loading flag and calls RewardedAd.load for the placement. On
 * success it reports onSuccess and hands the ad to bindRewardCallbacks. That method installs a
 * full-screen callback and shows the ad on the activity resolved from the container's context. A
 * per-show flag records whether the reward was earned, and b() raises onAdSkip only when it was
 * not.
 */
package com.tormelin.advertise.admob;

import android.content.Context;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.tormelin.util.ActivityUtils;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdListener2;
import com.tormelin.advertise.AdFullEventListener;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;

public class AdmobRewardedImpl {

    /**
     * Prevents overlapping loads. It is set before RewardedAd.load and cleared in both load
     * callbacks, so a call made while a request is pending returns true without starting another.
     */
    private boolean loading = false;

    private void bindRewardCallbacks(final Context context, RewardedAd rewardedAd, final String placementId, AdListener2 listener) {
        // A one-element array lets the anonymous callbacks, which can only capture effectively
        // final locals, share and update the flag. Each call makes a new array, so a reward earned
        // in one show never affects another.
        final boolean[] rewarded = {false};
        // 设置全屏回调
        rewardedAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            /** 'Override' this to handle when the ad failed to show full screen content. */
            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError error) {
                if (listener != null) {
                    listener.onError(new AdvertiseError(
                            AdSdkType.ADMOB, AdType.REWARDED_VIDEO, ChangXiangView.appId, placementId, error.getCode(), error.toString()));
                }
            }

            @Override
            public void b() {
                // Skip is reported only when no reward was recorded for this show and the listener
                // implements AdFullEventListener.
                if (!rewarded[0] && listener != null && listener instanceof AdFullEventListener) {
                    ((AdFullEventListener) listener).onAdSkip(AdSdkType.ADMOB,
                            AdType.REWARDED_VIDEO, ChangXiangView.appId, placementId);
                }
            }

            @Override
            public void e() {
                if (listener != null && listener instanceof AdFullEventListener) {
                    ((AdFullEventListener) listener).onAdClick(AdSdkType.ADMOB,
                            AdType.REWARDED_VIDEO, ChangXiangView.appId, placementId);
                }
            }
        });

        // The full-screen callback is installed before show so it is in place for events raised
        // during display. The activity comes from ActivityUtils.getActivity on the context
        // captured at load time.
        rewardedAd.show(ActivityUtils.getActivity(context), new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
                rewarded[0] = true;
                rewardItem.getAmount();
                rewardItem.getType();
                if (listener != null && listener instanceof AdFullEventListener) {
                    ((AdFullEventListener) listener).onAdReward(AdSdkType.ADMOB,
                            AdType.REWARDED_VIDEO, ChangXiangView.appId, placementId);
                }
            }
        });

    }

    /**
     * Returns false only for a null container, which supplies the context and is never drawn into.
     * When a load is already pending, it returns true and this call gets no callbacks of its own.
     */
    public boolean loadRewarded(ViewGroup viewGroup, final String placementId, Object extraInfo, AdListener2 listener) {
        if (viewGroup == null) {
            return false;
        }

        if (loading) {
            return true;
        }

        loading = true;

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();
        final Context context = viewGroup.getContext();
        RewardedAd.load(
                context,
                placementId,
                adRequest,
                new RewardedAdLoadCallback() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError adError) {
                        // Clearing the flag on failure lets a later call try again. The error is
                        // reported with getCode() and the value from d().
                        loading = false;
                        // Handle the error
                        if (listener != null) {
                            listener.onError(new AdvertiseError(
                                    AdSdkType.ADMOB, AdType.REWARDED_VIDEO, ChangXiangView.appId, placementId, adError.getCode(), adError.d()));
                        }
                    }

                    @Override
                    public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
                        loading = false;

                        // Success reaches only AdFullEventListener implementations, while errors
                        // reach any AdListener2.
                        if (listener != null && listener instanceof AdFullEventListener) {
                            ((AdFullEventListener) listener).onSuccess(AdSdkType.ADMOB,
                                    AdType.REWARDED_VIDEO, ChangXiangView.appId, placementId);
                        }

                        bindRewardCallbacks(context, rewardedAd, placementId, listener);
                    }
                });

        return true;
    }
}
