/*
 * Cutout strategy that calls a vendor utility class through reflection, loading it by name from
 * the activity's class loader, so the code still runs on devices where that class is absent.
 * isSupported returns false on any failure, and fillSafeInsets writes {0, 0} when the lookup fails
 * with an Exception.
 */
package com.syreno.android.compat;

import android.app.Activity;

/**
 * 华为手机异形屏幕检查
 */
public class HuaweiCutout implements CutoutStrategy {

    public final static String TAG = "DisplayCutOut_HUAWEI";

    @Override
    public void fillSafeInsets(Activity activity, int[] rectSize) {
        int[] ret = new int[] { 0, 0 };
        try {
            Class<?> HwNotchSizeUtil = activity.getClassLoader()
                    .loadClass("com.huawei.android.util.HwNotchSizeUtil");

            int[] ret2 = (int[]) HwNotchSizeUtil.getMethod("getNotchSize").invoke(HwNotchSizeUtil);

            ret[0] = ret2[0];
            ret[1] = ret2[1];
        } catch (ClassNotFoundException e) {

        } catch (NoSuchMethodException e) {

        } catch (Exception e) {

        } catch (Throwable e) {
            // Errors that are not Exceptions still write the current values of ret into rectSize
            // before being rethrown.
            rectSize[0] = ret[0];
            rectSize[1] = ret[1];
            throw e;
        }

        rectSize[0] = ret[0];
        rectSize[1] = ret[1];
    }

    @Override
    public boolean isSupported(Activity activity) {

        try {
            Class<?> HwNotchSizeUtil = activity.getClassLoader()
                    .loadClass("com.huawei.android.util.HwNotchSizeUtil");

            return (boolean) HwNotchSizeUtil.getMethod("hasNotchInScreen").invoke(
                    HwNotchSizeUtil);

        } catch (Throwable e) {

            return false;
        }
    }

}
