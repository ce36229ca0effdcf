/*
 * Payment activity base that records whether a payment came back successful or cancelled and
 * exposes both through PayResultState. A result for request 99 with code -1 marks success and
 * schedules a single delayed call to onQueryTimeout, which subclasses override. Code 772 marks
 * cancellation and, when needsRetention is true, hands the result to a RetentionHelper. Back
 * presses can be held behind a confirm dialog when the parent activity reports a cancelled, unpaid
 * state. The pending delayed call is removed before each reschedule and in onDestroy.
 */
package com.tormelin.pay;

import android.content.Intent;
import android.os.Bundle;

import com.tormelin.R;
import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.mvp.BaseMvpActivity;
import com.tormelin.mvp.Presenter;
import com.tormelin.pay.money.CancelPayDialog;
import com.tormelin.recharge.retention.RetentionHelper;
import com.tormelin.ui.util.ResourceUtil;

public abstract class AbsPayActivity<P extends Presenter>
        extends BaseMvpActivity<P>
        implements PayResultState {
    protected boolean paySuccess = false;
    private boolean payCancelled = false;

    private Runnable pendingQuery;
    private RetentionHelper retentionHelper;

    /**
     * Removal only matches the exact Runnable posted in scheduleQueryTimeout, which is why that
     * Runnable is kept in a field; failures are printed, not thrown.
     */
    private void cancelPendingQuery() {
        try {
            if (pendingQuery != null) {
                getWindow().getDecorView().removeCallbacks(pendingQuery);
                pendingQuery = null;
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isPaySuccess() {
        return paySuccess;
    }

    @Override
    public boolean isPayCancelled() {
        return payCancelled;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 772 is the code treated as user cancellation here; the cancel flag stays set until a
        // later success clears it.
        if ((requestCode == 99) && (resultCode == 772)) {
            payCancelled = true;
            Logger.d("=======================用户取消支付===============");
            if (needsRetention()) {
                // retentionHelper exists only if needsRetention returned true during onCreate.
                if(retentionHelper != null) {
                    retentionHelper.handleActivityResult(requestCode, resultCode, data);
                }
            }
        }

        if ((requestCode == 99) && (resultCode == -1)) {
            paySuccess = true;
            // A success after an earlier cancel clears the cancel flag, so onBackPressed no longer
            // prompts.
            payCancelled = false;

            scheduleQueryTimeout();
        }
    }

    @Override
    public void onBackPressed() {
        // Reads the parent activity's state, not this one's, so the prompt applies only when the
        // resource flag is on and the parent implements PayResultState.
        if (ResourceUtil.getBoolean2(R.bool.show_alert_on_pay_cancel) && getParent() instanceof PayResultState) {
            if (((PayResultState) getParent()).isPayCancelled() && !((PayResultState) getParent()).isPaySuccess()) {
                new CancelPayDialog(this, new CancelPayDialog.ConfirmListener() {
                    @Override
                    public void onConfirm() {
                        // Calls the inherited back handling directly, skipping this override, so
                        // confirming does not show the dialog again.
                        AbsPayActivity.super.onBackPressed();
                    }
                }).show();

                return;
            }
        }
        super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(needsRetention()) {
            retentionHelper = new RetentionHelper(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Keeps a posted query from calling onQueryTimeout after the activity is destroyed.
        cancelPendingQuery();

        super.onDestroy();
    }

    protected void onQueryTimeout() {
    }

    protected void scheduleQueryTimeout() {
        cancelPendingQuery();

        pendingQuery = new Runnable() {
            @Override
            public void run() {
                onQueryTimeout();
            }
        };

        // The delay is the configured refresh delay with a floor of 3000 ms; for example, a
        // configured 1000 gives 3000, while 5000 stays 5000.
        getWindow().getDecorView().postDelayed(pendingQuery, Math.max(TestConfig.getInstance().getPayRefreshDelay(), 3000));
    }

    /**
     * Read in onCreate and onActivityResult; a subclass returns true to get a RetentionHelper and
     * cancellation forwarding.
     */
    public boolean needsRetention(){
        return false;
    }
}
