/*
 * Finishes an exchange attempt. It forwards the outcome to the dialog's resultListener if set and
 * closes the exchange dialog. It then shows the not-enough-points dialog or toasts the server
 * message, which is empty after a network error.
 */
package com.tormelin.integral.exchange;

import com.tormelin.common.ToastHelper;

class ExchangeResultCallback  implements ExchangeRepository.ExchangeResultListener {
    final ExchangeDialogClickListener clickListener;

    ExchangeResultCallback(ExchangeDialogClickListener clickListener){
        this.clickListener = clickListener;
    }

    @Override
    public void onResult(boolean succeed, boolean notEnough, String message) {
        if(clickListener.dialog.resultListener != null){
            clickListener.dialog.resultListener.onResult(succeed, notEnough, message);
        }
        clickListener.dialog.exchangeDialog.dismiss();
        if(notEnough){
            clickListener.dialog.showNotEnoughDialog(clickListener.activity);
        }else {
            ToastHelper.queueShortText(message);
        }

    }
}
