/*
 * Acts on the 3709 ticket reply. Nothing happens unless resultState is 10000; the reply is then
 * stored in the helper's ticketInfo, which the helper's action button reads. A type above 1 shows
 * the helper's retention dialog and hands it the reply. Type 1 shows a plain CustomDialog whose
 * buttons RetentionDialogCallback handles, and other types only store the reply.
 */
package com.tormelin.recharge.retention;

import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.analytics.TrackPositionHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.dialog.CustomDialog;

class RetentionPullCallback implements DataListener<ProtocolData.Response_3709> {
    final RetentionHelper helper;
    final String money;
    final String couponId;

    RetentionPullCallback(RetentionHelper helper, String money, String couponId) {
        this.helper = helper;
        this.money = money;
        this.couponId = couponId;
    }

    @Override
    public void onPulled(int protocolNumber, ProtocolData.Response_3709 response, DataResult dataResult) {
        if (response == null) return;

        if (response.resultState != 10000) {
            return;
        }

        helper.ticketInfo = response;
        BaseActivity activity = helper.activityRef.get();

        if (activity != null && helper.retentionDialog != null && (response.type > 1)) {
            // The dialog is shown only if it is not already added and the activity is not
            // finishing, but setData still runs either way.
            if (!helper.retentionDialog.isAdded() && !activity.isFinishing()) {
                try {
                    // The exposure is reported only when show did not throw.
                    helper.retentionDialog.show(activity.getSupportFragmentManager(), helper.dialogTag);

                    AnalyticsReporter.reportExposureByName(TrackPositionHelper.buildPositionModuleJson(40020610L, ""), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            helper.retentionDialog.setData(response);
        }

        if (activity != null && response.type == 1) {
            // A new CustomDialog is built for every type 1 reply, unlike the reused retention
            // dialog.
            CustomDialog dialog = new CustomDialog(activity, R.string.pay_stay_title3, R.string.pay_stay_cancle, R.string.pay_stay_button3, R.string.pay_stay_button2);
            dialog.show();
            dialog.setCloseVisible(true);
            AnalyticsReporter.reportExposureByName(TrackPositionHelper.buildPositionModuleJson(40020611L, ""), null);

            dialog.setListener(new RetentionDialogCallback(this, activity));
        }


    }

    @Override
    public void onException(int protocolNumber, int resultCode, DataResult dataResult, Throwable error) {
        DataListenerHelper.notifyException(this, protocolNumber, resultCode, dataResult, error);
    }

    @Override
    public void onError(int protocolNumber, int resultCode, DataResult dataResult) {
        // Protocol errors are passed to notifyIgnored rather than notifyException.
        DataListenerHelper.notifyIgnored(this, protocolNumber, resultCode, dataResult);
    }
}
