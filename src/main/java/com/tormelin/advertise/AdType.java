/*
 * Ad formats; ordinals feed AdUnitParser.getAdCode, so order matters.
 */
package com.tormelin.advertise;

public enum  AdType {
    NONE,
    BANNER,
    NATIVE,
    REWARDED_VIDEO,
    SPLASH,
    INTERSTITIAL,
    NATIVE_VIDEO,
    NORMAL_BANNER,
}
