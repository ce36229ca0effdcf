/*
 * Detects a notch through the ro.miui.notch system property, where a value of 1 means present. It
 * reads the notch's width and height in pixels from the framework dimension resources notch_width
 * and notch_height.
 */
package com.syreno.android.compat;

import android.app.Activity;

/**
 * Xiaomi (MIUI) devices, which report their notch and its size in system properties.
 */
public class VendorCutout implements CutoutStrategy {

    @Override
    public boolean isSupported(Activity activity) {
        return SystemPropertiesUtil.getSystemPropertyInt(activity, "ro.miui.notch", 0) == 1;
    }

    @Override
    public void fillSafeInsets(Activity activity, int[] rectSize) {
        rectSize[0] = dimen(activity, "notch_width");
        rectSize[1] = dimen(activity, "notch_height");
    }

    private static int dimen(Activity activity, String name) {
        int id = activity.getResources().getIdentifier(name, "dimen", "android");
        // getIdentifier returns 0 when the resource does not exist, so a missing dimension gives a
        // size of 0.
        return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
    }
}
