/*
 * Cutout strategy chosen when the package manager reports a vendor system feature; it then fills
 * rectSize with fixed sizes of 108 by 28 dp, converted to pixels through UiUtil.
 */
package com.syreno.android.compat;

import com.tormelin.frame.UiUtil;
import android.app.Activity;
import android.content.pm.PackageManager;

public class OppoCutout implements CutoutStrategy{

    @Override
    public void fillSafeInsets(Activity activity, int[] rectSize) {
        rectSize[0] = UiUtil.dpToPx(activity, 108);
        rectSize[1] = UiUtil.dpToPx(activity, 28);
    }

    @Override
    public boolean isSupported(Activity activity) {
        final PackageManager pm = activity.getPackageManager();

        if(pm.hasSystemFeature("com.oppo.feature.screen.heteromorphism")) {
            return true;
        }

        return false;
    }

}
