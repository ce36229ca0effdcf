/*
 * Picks the next home dialog: null opens AppAdvertDialog, AppAdvertDialog.class enables and shows
 * the coupon dialog, and any other class does nothing.
 */
package com.tormelin.home;

import android.app.Activity;

public class CouponDialogRouter {

    public static <T> void showNext(Class<T> dialogClass, Activity activity) {
        if (dialogClass == null) {
            AppAdvertDialog advertDialog = new AppAdvertDialog();
            advertDialog.show(activity);
        }

        if (dialogClass == AppAdvertDialog.class) {
            CouponDialogManager.setEnabled(true);
            CouponDialogManager.showDialog(activity);
        }
    }
}
