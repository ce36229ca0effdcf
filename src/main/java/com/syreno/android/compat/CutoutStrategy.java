package com.syreno.android.compat;

import android.app.Activity;

/**
 * One way of finding a display cutout (notch): whether it applies to this device, and the size of
 * the area the cutout takes.
 */
public interface CutoutStrategy {
    boolean isSupported(Activity activity);

    /** Fills rectSize with the cutout's width and height in pixels. */
    void fillSafeInsets(Activity activity, int[] rectSize);
}
