/*
 * Cutout strategy for Android P and later that reads the display cutout from window insets.
 * listenForInsets must be called first: it installs a one-shot insets listener on the decor view
 * that records, in static fields shared by all instances, whether a cutout exists and its safe
 * size. isSupported and fillSafeInsets only read those fields, so before the first insets pass
 * they report no cutout and zero sizes.
 */
package com.syreno.android.compat;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;

@TargetApi(Build.VERSION_CODES.P)
public class AndroidPCutout implements CutoutStrategy {

    public static boolean insetsReady;
    public static boolean cutoutPresent;
    public static int[] safeInsets;

    public static void listenForInsets(final Activity activity) {
        // Once insets have arrived, later calls install nothing.
        if (insetsReady) {
            return;
        }
        final View view = activity.getWindow().getDecorView();
        view.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
            @Override
            public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                insetsReady = true;
                DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
                if (cutout == null) {
                    cutoutPresent = false;
                    safeInsets = null;
                } else {
                    cutoutPresent = true;
                    // Index 0 is the display width minus the left and right safe insets, index 1
                    // the top inset; e.g. a 1080 px display with no side insets and a 90 px top
                    // inset gives {1080, 90}.
                    safeInsets = new int[2];
                    int width = cutout == null ? 0
                            : activity.getWindowManager().getDefaultDisplay().getWidth()
                                    - (cutout.getSafeInsetRight() + cutout.getSafeInsetLeft());
                    safeInsets[0] = width;

                    safeInsets[1] = cutout == null ? 0 : cutout.getSafeInsetTop();
                }
                // The listener removes itself so values are captured once, then hands the insets
                // to the view's default handling so they are still applied.
                view.setOnApplyWindowInsetsListener(null);
                return v.onApplyWindowInsets(insets);
            }
        });
    }

    @Override
    public void fillSafeInsets(Activity activity, int[] rectSize) {
        rectSize[0] = safeInsets == null ? 0 : safeInsets[0];
        rectSize[1] = safeInsets == null ? 0 : safeInsets[1];
    }

    @Override
    public boolean isSupported(Activity activity) {
        return cutoutPresent;
    }
}
