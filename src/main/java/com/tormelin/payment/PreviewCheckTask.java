/*
 * Runs the chapter-info check for a -12 result and, when that check queued nothing, falls back to
 * the error analysis of step 6300.
 */
package com.tormelin.payment;

class PreviewCheckTask extends PaymentHandler.PurchaseCheckTask {
    private final PaymentHandler outerHandler;

    PreviewCheckTask(PaymentHandler handler) {
        handler.super();
        outerHandler = handler;
    }

    @Override
    protected void onPostExecute(Boolean commonResult) {
        if(!commonResult) {
            outerHandler.sendStep(PaymentHandler.MSG_STEP_6300);
        }
    }
}
