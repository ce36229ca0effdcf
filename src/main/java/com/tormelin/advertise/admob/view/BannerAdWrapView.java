/*
 * Wraps an already created AdMob AdView in a FrameLayout so it can be added as a single child. It
 * tears the ad view down when the ad is reported closed.
 */
package com.tormelin.advertise.admob.view;

import android.content.Context;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.tormelin.advertise.AdStateListener;
import com.tormelin.advertise.AdvertiseListener;
import com.google.android.gms.ads.AdView;

public class BannerAdWrapView extends FrameLayout implements AdStateListener, AdvertiseListener {

    private AdView adView;

    public BannerAdWrapView(@NonNull Context context, AdView adView) {
        super(context);
        this.adView = adView;

        addView(adView);
    }

    @Override
    public void onStateChanged(int newState) {

    }

    @Override
    public void onAdClosed() {
        if (adView != null) {
            adView.a();

            // Only detaches the child; the adView field keeps its reference, so a later close runs
            // a() and removeAllViews again.
            removeAllViews();
        }
    }
}
