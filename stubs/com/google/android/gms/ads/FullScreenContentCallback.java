/*
 * Stand-in for the Google Mobile Ads SDK's FullScreenContentCallback (dismissed and clicked under
 * shrunk names b and e).
 */
package com.google.android.gms.ads;

public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError error) {
    }

    public void b() {
    }

    public void e() {
    }
}
