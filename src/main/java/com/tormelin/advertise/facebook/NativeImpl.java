/*
 * Inflates a native ad layout into a caller's container, requests an Audience Network native ad
 * for a placement, and fills the layout when the ad arrives. loadNative builds a
 * NativeAdViewHolder over the inflated view, then creates the NativeAd and its listener. On load,
 * the listener checks that the returned ad is the one requested, reports success, binds text and
 * media through bindNativeAd, then reports a show. Errors and mismatched ads go to onError and
 * clicks go to onAdClick, each tagged with the given AdType, the shared app ID and the placement
 * ID.
 */
package com.tormelin.advertise.facebook;

import com.tormelin.R;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.advertise.AdEventListener;
import com.tormelin.advertise.AdListener2;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdListener;

import java.util.ArrayList;
import java.util.List;

public class NativeImpl {

    private static final String TAG = "FacebookNativeImpl";

    public NativeImpl(Context context) {

    }

    /**
     * Must run after the ad has loaded, since the getters read the loaded creative. unregisterView
     * first clears any earlier registration so the ad is tied to only this holder's views.
     */
    private void bindNativeAd(NativeAdViewHolder holder, NativeAd nativeAd) {
        // Setting the Text
        nativeAd.unregisterView();
        holder.titleView.setText(nativeAd.getAdvertiserName());
        holder.bodyView.setText(nativeAd.getAdBodyText());
        holder.socialContextView.setText(nativeAd.getAdSocialContext());
        // INVISIBLE rather than GONE keeps the button's space in the layout when the ad has no
        // call to action.
        holder.callToActionView.setVisibility(
                nativeAd.hasCallToAction() ? View.VISIBLE : View.INVISIBLE);
        holder.callToActionView.setText(nativeAd.getAdCallToAction());
        holder.sponsoredLabelView.setText(nativeAd.getSponsoredTranslation());

        // You can use the following to specify the clickable areas.
        nativeAd.registerViewForInteraction(
                holder.rootView,
                holder.mediaView,
                holder.iconView, holder.clickableViews);
    }

    public void preload(String positionId, AdListener2 adListener) {

    }

    /**
     * Looks up each ad element once by ID from the inflated root; a field is null if the layout
     * has no view with that ID.
     */
    class NativeAdViewHolder {

        View rootView;
        MediaView iconView;
        TextView titleView;
        MediaView mediaView;
        TextView socialContextView;
        TextView bodyView;
        TextView sponsoredLabelView;
        TextView callToActionView;
        List<View> clickableViews;

        public NativeAdViewHolder(View rootView) {
            this.rootView = rootView;

            iconView = rootView.findViewById(R.id.native_ad_icon);
            titleView = rootView.findViewById(R.id.native_ad_title);
            mediaView = rootView.findViewById(R.id.native_ad_media);
            socialContextView = rootView.findViewById(R.id.native_ad_social_context);
            bodyView = rootView.findViewById(R.id.native_ad_body);
            sponsoredLabelView = rootView.findViewById(R.id.native_ad_sponsored_label);
            callToActionView = rootView.findViewById(R.id.native_ad_call_to_action);

            // Only the title and the call-to-action button are handed to the SDK as clickable;
            // body, social context and sponsored label are not.
            clickableViews = new ArrayList<>();
            clickableViews.add(titleView);
            clickableViews.add(callToActionView);
        }
    }

    public boolean loadNative(ViewGroup adContainer, AdType adType, String positionId, Object extData, AdListener2 adCallback) {
        Context context = adContainer.getContext();
        // With a null parent, layout_ attributes on the layout's root are ignored, and addView
        // gives the view the container's default parameters.
        View adView = LayoutInflater.from(context).inflate(R.layout.fb_native_ad_layout_new, null);
        adContainer.removeAllViews();
        adContainer.addView(adView);

        NativeAdViewHolder holder = new NativeAdViewHolder(adView);
        NativeAd nativeAd = new NativeAd(context, positionId);
        NativeAdListener nativeAdListener = new NativeAdListener() {
            @Override
            public void onMediaDownloaded(Ad ad) {

            }

            @Override
            public void onError(Ad ad, AdError error) {
                // Ad error callback
                if (adCallback != null) {
                    adCallback.onError(new AdvertiseError(AdSdkType.FACEBOOK, adType, FacebookConstants.appId, positionId, error.getErrorCode(), error.getErrorMessage()));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Compares by reference, so only the exact NativeAd object created in this call
                // counts as a match.
                if (nativeAd != null && nativeAd == ad) {
                    if (adCallback != null)
                        adCallback.onSuccess(AdSdkType.FACEBOOK, adType, FacebookConstants.appId, positionId);

                    // Binding sits between the two callbacks: the caller hears onSuccess before
                    // the views are filled and onAdShow only after.
                    bindNativeAd(holder, nativeAd);

                    if (adCallback != null && adCallback instanceof AdEventListener)
                        ((AdEventListener) adCallback).onAdShow(AdSdkType.FACEBOOK, adType, FacebookConstants.appId, positionId);

                } else {
                    if (adCallback != null) {
                        // Uses a fixed code of 999 for the mismatch case instead of an
                        // SDK-supplied code.
                        adCallback.onError(new AdvertiseError(AdSdkType.FACEBOOK, adType, FacebookConstants.appId, positionId, 999, "request ad  does not match the result ad"));
                    }
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                if (adCallback != null && adCallback instanceof AdEventListener) {
                    ((AdEventListener) adCallback).onAdClick(AdSdkType.FACEBOOK, adType, FacebookConstants.appId, positionId);
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
            }
        };

        // Request an ad
        NativeAd.NativeLoadAdConfig config = nativeAd.buildLoadAdConfig().withAdListener(nativeAdListener).build();
        nativeAd.loadAd(config);
        // Returns true as soon as the request starts; success or failure arrives later through
        // adCallback.
        return true;
    }
}
