/*
 * Loads an Audience Network banner into a caller's container and reports the outcome through the
 * project's AdListener2 callback. Each load destroys any banner views already in the container,
 * then swaps in a fresh AdView 90 dp high and starts the request. SDK load, error and click events
 * map to onSuccess, onError, onAdShow and onAdClick, tagged FACEBOOK and BANNER with the shared
 * app ID and the placement ID. A null callback turns every event into a no-op.
 */
package com.tormelin.advertise.facebook;

import android.content.Context;
import android.view.ViewGroup;

import com.tormelin.advertise.AdEventListener;
import com.tormelin.advertise.AdListener2;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class BannerImpl {

    private static final String TAG = "FacebookNativeImpl";

    public BannerImpl(Context context) {

    }

    public boolean loadBanner(ViewGroup adContainer, String posId, Object extData, AdListener2 adCallback) {
        AdView adView = new AdView(adContainer.getContext(), posId, AdSize.BANNER_HEIGHT_90);
        // Destroys earlier banners before removeAllViews so their SDK state is released, not just
        // detached from the layout.
        for (int i = 0; i < adContainer.getChildCount(); i++) {
            if (adContainer.getChildAt(i) instanceof AdView)
                ((AdView) adContainer.getChildAt(i)).destroy();
        }
        adContainer.removeAllViews();
        adContainer.addView(adView);

        AdListener adListener = new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {

                if (adCallback != null)
                    adCallback.onError(new AdvertiseError(AdSdkType.FACEBOOK, AdType.BANNER, FacebookConstants.appId, posId, error.getErrorCode(), error.getErrorMessage()));
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Loading counts as showing here: onAdShow fires right after onSuccess, not on the
                // SDK's impression callback.
                if (adCallback != null)
                    adCallback.onSuccess(AdSdkType.FACEBOOK, AdType.BANNER, FacebookConstants.appId, posId);

                if (adCallback != null && adCallback instanceof AdEventListener)
                    ((AdEventListener) adCallback).onAdShow(AdSdkType.FACEBOOK, AdType.BANNER, FacebookConstants.appId, posId);
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (adCallback != null && adCallback instanceof AdEventListener)
                    ((AdEventListener) adCallback).onAdClick(AdSdkType.FACEBOOK, AdType.BANNER, FacebookConstants.appId, posId);
            }

            @Override
            public void onLoggingImpression(Ad ad) {

            }
        };

        AdView.AdViewLoadConfig config = adView.buildLoadAdConfig().withAdListener(adListener).build();
        adView.loadAd(config);
        // Returns true as soon as the request starts; the real result arrives later through
        // adCallback.
        return true;

    }
}
