/*
 * Cutout strategy that asks a vendor feature class, found by reflection, whether FEATURE_ID is
 * supported; any failure, including the class being absent, counts as unsupported. When it is
 * used, rectSize gets fixed sizes of 100 by 27 dp converted to pixels.
 */
package com.syreno.android.compat;

import com.tormelin.frame.UiUtil;
import android.app.Activity;

import java.lang.reflect.Method;

public class VivoCutout implements CutoutStrategy{
    public final static int FEATURE_ID = 0x00000020;

    public final static int FEATURE_FLAG = 0x00000008;

    public final static String TAG = "DisplayCutOut_VIVO";

    @Override
    public void fillSafeInsets(Activity activity, int[] rectSize) {
        rectSize[0] = UiUtil.dpToPx(activity, 100);
        rectSize[1] = UiUtil.dpToPx(activity, 27);
    }

    @Override
    public boolean isSupported(Activity activity) {
        try {
            Class<?> classFtFeature = activity.getClassLoader().loadClass(
                    "android.util.FtFeature");

            Method method = classFtFeature.getMethod("isFeatureSupport", int.class);

            return (boolean) method.invoke(classFtFeature, FEATURE_ID);
        } catch (Throwable e) {
            return false;
        }
    }
}
