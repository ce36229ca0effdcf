/*
 * Loads one native ad through an AdLoader and renders it into a container the caller supplies,
 * using the native template layout. loadNative clears the container and builds the loader. The
 * loader's native callback first reports success to the AdListener2 and then calls renderNativeAd.
 * Its ad listener passes on load failures and click events. The request carries AppLovin network
 * extras with audio muted. loadNative returns true as soon as the request is sent. Results arrive
 * later through the callbacks, which hold on to the container and listener passed in.
 */
package com.tormelin.advertise.admob;

import com.tormelin.R;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.applovin.mediation.AppLovinExtras;
import com.applovin.mediation.ApplovinAdapter;
import com.tormelin.advertise.AdSdkType;
import com.tormelin.advertise.AdType;
import com.tormelin.advertise.AdvertiseError;
import com.tormelin.advertise.AdListener2;
import com.tormelin.advertise.AdEventListener;
import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdmobNativeImpl {
    private static final String TAG = "AdmobNativeImpl";
    /**
     * Example native ad unit ID.
     */
    public static final String NATIVE_TEST_UNIT_ID = "/6499/example/native";
    private final int viewType = 5;

    public AdmobNativeImpl(Context context) {

    }

    /**
     * Inflates layout_native_template, adds it to fill the container, applies a style built with a
     * transparent ColorDrawable, then binds the ad. If the container is null, it calls b() on the
     * ad and returns without adding anything.
     */
    private void renderNativeAd(ViewGroup viewGroup, NativeAd nativeAd) {
        if (viewGroup == null) {
            if (nativeAd != null) {
                nativeAd.b();
            }
            return;
        }

        NativeTemplateStyle styles = new NativeTemplateStyle.Builder()
                .f(new ColorDrawable(Color.TRANSPARENT))
                .build();
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Inflating with a null root drops the template's own root layout params, so the
        // MATCH_PARENT params given to addView are the ones in effect.
        TemplateView template = (TemplateView) inflater.inflate(R.layout.layout_native_template, null);
        viewGroup.addView(template, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        template.setStyles(styles);
        template.setNativeAd(nativeAd);
    }

    public boolean loadNative(ViewGroup viewGroup, String adUnitId, Object config, AdListener2 listener) {
        if (viewGroup == null) {
            return false;
        }

        Context mContext = viewGroup.getContext();

        // Children are removed before the request is sent, so the container stays empty until an
        // ad loads. If the load fails, nothing is put back.
        viewGroup.removeAllViews();

        AdLoader adLoader = new AdLoader.Builder(mContext, adUnitId)

                .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                    @Override
                    public void onNativeAdLoaded(NativeAd nativeAd) {
                        StringBuilder adapterClassNames = new StringBuilder();
                        adapterClassNames.append("native adapter class name: ").append(nativeAd.o().b());
                        // Success is reported before renderNativeAd runs, so the listener is
                        // called while the container is still empty.
                        if (listener != null) {
                            listener.onSuccess(AdSdkType.ADMOB, AdType.NATIVE, ChangXiangView.appId, adUnitId);
                        }
                        renderNativeAd(viewGroup, nativeAd);
                    }
                })
                .withAdListener(new AdListener() {
                    @Override
                    public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
                        // handle load Ad failed event
                        if (listener != null) {
                            listener.onError(new AdvertiseError(
                                    AdSdkType.ADMOB, AdType.NATIVE, ChangXiangView.appId, adUnitId, loadAdError.getCode(), loadAdError.d()));
                        }
                    }

                    @Override
                    public void l() {
                        super.l();
                        // instanceof is false for null, so a missing listener is skipped without
                        // an explicit null check.
                        if (listener instanceof AdEventListener) {
                            ((AdEventListener) listener).onAdClick(AdSdkType.ADMOB, AdType.NATIVE, ChangXiangView.appId, adUnitId);
                        }
                    }

                    @Override
                    public void onAdClicked() {
                        super.onAdClicked();
                        if (listener instanceof AdEventListener) {
                            ((AdEventListener) listener).onAdClick(AdSdkType.ADMOB, AdType.NATIVE, ChangXiangView.appId, adUnitId);
                        }
                    }
                })
                .withNativeAdOptions(new NativeAdOptions.Builder().build())
                .build();

        AdManagerAdRequest.Builder builder = new AdManagerAdRequest.Builder();
        // The muted-audio AppLovinExtras bundle is keyed to the ApplovinAdapter class, so only
        // that adapter receives it. Other networks get the plain request.
        builder.addNetworkExtrasBundle(ApplovinAdapter.class, new AppLovinExtras.Builder().setMuteAudio(true).build());
        AdManagerAdRequest request = builder.build();
        adLoader.loadAd(request);

        return true;
    }
}
