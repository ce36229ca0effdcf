/*
 * Stand-in for the Google Mobile Ads SDK's LoadAdError: why an ad request got no ad.
 */
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    /** The answer of a network that has no ad for the request. */
    public static LoadAdError noFill() {
        return new LoadAdError(3, "No fill.");
    }

    public LoadAdError(int code, String message) {
        super(code, message);
    }

    /** The message. */
    public String d() {
        return message;
    }
}
