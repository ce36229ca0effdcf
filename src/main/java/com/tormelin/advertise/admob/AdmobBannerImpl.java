/*
 * Builds a standard-size banner from the Google Mobile Ads SDK inside a container the caller
 * supplies, and passes the SDK's load-failure and click events to an AdListener2. Each event is
 * tagged with ADMOB, BANNER, ChangXiangView.appId and the unit id. loadBanner clears the container
 * and wraps a new AdView in a BannerAdWrapView that fills it. It then starts the request and
 * attaches the listener. It returns true once the request has started, not when an ad arrives.
 */
package com.tormelin.advertise.admob;

import android.content.Context;
import android.view.ViewGroup;

import com.tormelin.advertise.admob.view.BannerAdWrapView;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdListener2;
import com.tormelin.advertise.AdEventListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;

public class AdmobBannerImpl {
    private static final String TAG = "AdmobNativeImpl";

    private final int viewType = 5;
    private int VIEW_TYPE_CODE = 108285963;

    public AdmobBannerImpl(Context context) {

    }

    /**
     * Returns false without loading when the container is null or has no layout params. The
     * container is emptied before the layout-params check, so a false return from that check still
     * leaves it cleared.
     */
    public boolean loadBanner(ViewGroup viewGroup, final String adUnitId, Object config, AdListener2 listener) {
        if (viewGroup == null) {
            return false;
        }
        viewGroup.removeAllViews();

        if (viewGroup.getLayoutParams() == null) {
            return false;
        }

        Context context = viewGroup.getContext();
        AdView adView = new AdView(context);
        adView.setAdSize(AdSize.BANNER);
        adView.setAdUnitId(adUnitId);

        BannerAdWrapView wrapView = new BannerAdWrapView(context, adView);
        // The wrapper is added with MATCH_PARENT in both directions, so the container's own size
        // sets the area around the fixed AdSize.BANNER view.
        viewGroup.addView(wrapView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        AdManagerAdRequest adRequest = new AdManagerAdRequest.Builder().build();

        adView.loadAd(adRequest);
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // Code to be executed when an ad request fails.
                if (listener != null) {
                    listener.onError(new AdvertiseError(
                            AdSdkType.ADMOB, AdType.BANNER, ChangXiangView.appId, adUnitId, loadAdError.getCode(), loadAdError.d()));
                }
            }


            @Override
            public void onAdClicked() {
                // Click events reach only listeners that also implement AdEventListener. A plain
                // AdListener2 sees only success and error.
                if (listener != null && listener instanceof AdEventListener) {
                    ((AdEventListener) listener).onAdClick(AdSdkType.ADMOB, AdType.BANNER, ChangXiangView.appId, adUnitId);
                }
            }

            @Override
            public void i() {
            }

            @Override
            public void s() {
                if (listener != null) {
                    listener.onSuccess(AdSdkType.ADMOB, AdType.BANNER, ChangXiangView.appId, adUnitId);
                }
            }

            @Override
            public void v() {
                if (listener != null && listener instanceof AdEventListener) {
                    ((AdEventListener) listener).onAdClick(AdSdkType.ADMOB, AdType.BANNER, ChangXiangView.appId, adUnitId);
                }
            }
        });
        return true;
    }
}
