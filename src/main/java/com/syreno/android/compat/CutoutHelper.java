/*
 * Picks one cutout strategy, caches it in a static field for the whole process and forwards
 * safe-inset queries to it. hasCutout must run first: until it sets the strategy, getSafeInsets
 * returns without touching the array.
 */
package com.syreno.android.compat;

import android.app.Activity;

public class CutoutHelper {

    /**
     * 获取最佳的策略
     */
    static CutoutStrategy strategy;

    /**
     * 获取安全区域大小
     * 
     * @param rectSize
     *            大小为2
     */

    public static void getSafeInsets(Activity activity, int[] rectSize) {

        if (null == strategy) {
            return;
        }

        strategy.fillSafeInsets(activity, rectSize);

    }

    /**
     * 判断是否存在刘海
     */
    public synchronized static boolean hasCutout(Activity activity) {

        if (null == strategy) {
            // Strategies are probed in this fixed order and the first whose isSupported returns
            // true is kept; AndroidPCutout reports true only after its insets listener has fired.
            CutoutStrategy strategies[] = new CutoutStrategy[] { new AndroidPCutout(), new HuaweiCutout(),
                    new VendorCutout(),
                    new VivoCutout(), new OppoCutout() };
            for (CutoutStrategy item : strategies) {
                if (item.isSupported(activity)) {
                    strategy = item;
                    break;
                }
            }
            // When none matches, a no-op strategy is cached so probing is not repeated and
            // getSafeInsets leaves rectSize unchanged.
            if (null == strategy) {
                strategy = new CutoutStrategy() {

                    @Override
                    public boolean isSupported(Activity activity) {
                        return false;
                    }

                    @Override
                    public void fillSafeInsets(Activity activity, int[] rectSize) {

                    }
                };
            }
        }
        return strategy.isSupported(activity);
    }
}
