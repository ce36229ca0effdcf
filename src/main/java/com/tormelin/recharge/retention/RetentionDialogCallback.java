/*
 * Handles the two buttons of the plain retention dialog shown for type 1 replies. The first button
 * reports a click and opens the URL held in a string resource. The second rebuilds the recharge
 * URL from the pull callback's amount and coupon plus the helper's stored pay details.
 */
package com.tormelin.recharge.retention;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.dialog.CustomDialog;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.zone.ndaction.RequestPayNdAction;

class RetentionDialogCallback implements CustomDialog.ButtonCallback {
    final RetentionPullCallback pullCallback;
    final BaseActivity activity;

    RetentionDialogCallback(RetentionPullCallback pullCallback, BaseActivity activity) {
        this.pullCallback = pullCallback;
        this.activity = activity;
    }

    @Override
    public void doButton1() {
        AnalyticsReporter.reportClickPositionTime(40020614L);
        String url = ResourceUtil.getString(R.string.ndaction_url_official);
        // The activity may be null, in which case only the click is reported.
        if (activity != null) {
            activity.executeNdAction(url);
        }
    }

    @Override
    public void doButton2() {
        AnalyticsReporter.reportClickPositionTime(40020613L);
        // A non-numeric amount or pay type throws here; the error is printed and no URL is opened.
        try {
            int payMoney = Integer.parseInt(pullCallback.money);
            String url = RequestPayNdAction.buildRechargeUrlWithSource(pullCallback.helper.sourceCode, payMoney, pullCallback.helper.shopItemId, Integer.parseInt(pullCallback.helper.payType), pullCallback.helper.itemId, pullCallback.couponId, pullCallback.helper.ticketInfo.paySource);
            if (activity != null) {
                activity.executeNdAction(url);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
