/*
 * Stand-in for the Google Mobile Ads SDK's AdListener (some callbacks under shrunk names: i, l, s,
 * v). The stand-in network never fills a request, so only onAdFailedToLoad is ever called.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }

    public void onAdClicked() {
    }

    public void i() {
    }

    public void l() {
    }

    public void s() {
    }

    public void v() {
    }
}
