/*
 * Runs the chapter-info check from step 5200 and, when it queued nothing, shows the multi-pay
 * confirmation dialog instead.
 */
package com.tormelin.payment;

class RetryCheckTask extends PaymentHandler.PurchaseCheckTask {
    private final PaymentHandler outerHandler;

    RetryCheckTask(PaymentHandler handler) {
        handler.super();
        outerHandler = handler;
    }

    @Override
    protected void onPostExecute(Boolean commonResult) {
        if(!commonResult) {
            outerHandler.queryAndShowBuyDialog();
        }
    }
}
