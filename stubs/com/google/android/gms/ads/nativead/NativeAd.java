/*
 * Stand-in for the Google Mobile Ads SDK's NativeAd (destroy under its shrunk name b, the response
 * info under o). The stand-in network never fills a request, so none is ever loaded.
 */
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {
    public abstract void b();

    public abstract ResponseInfo o();

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    /** Stand-in for ResponseInfo: the mediation adapter class name under its shrunk name b. */
    public interface ResponseInfo {
        String b();
    }
}
