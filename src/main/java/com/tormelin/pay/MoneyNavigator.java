/*
 * Sends the user to the recharge screen group when the balance is short, queuing a long toast
 * first if asked; showNotEnough always queues the toast.
 */
package com.tormelin.pay;

import android.app.Activity;

import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.slide.MoneyActivityGroup;

public class MoneyNavigator {
    public static final void showNotEnough(Activity activity) {
        showNotEnoughWithToast(activity, true);
    }

    public static final void showNotEnoughWithToast(Activity activity, boolean showToast) {
        if (showToast)
            ToastHelper.queueLongRes(R.string.money_not_enough);

        MoneyActivityGroup.startFrom(activity, null);
    }
}
