/*
 * Handles the two buttons of the exchange dialog. Button 1 closes it for virtual items or
 * otherwise opens address entry. Button 2 sends the exchange through the dialog's repository, and
 * ExchangeResultCallback reports back. Both are ignored unless AppUtils.isFrameEnabled allows the
 * tap.
 */
package com.tormelin.integral.exchange;

import android.app.Activity;

import com.tormelin.integral.address.ExchangeAddressActivity;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.dialog.ViewDialog;

class ExchangeDialogClickListener implements ViewDialog.ResultListener{
    final ExchangeDialog dialog;
    final boolean virtual;
    final Activity activity;
    final ProtocolData.JiFenShopItem item;

    ExchangeDialogClickListener(ExchangeDialog dialog, boolean virtual, Activity activity,ProtocolData.JiFenShopItem item){
        this.dialog = dialog;
        this.virtual = virtual;
        this.activity = activity;
        this.item = item;
    }

    @Override
    public void onButton1(int which) {
        if (!AppUtils.isFrameEnabled(which, 1000)) {
            return;
        }

        if(virtual){
            dialog.exchangeDialog.dismiss();
        }else{
            // 10001 is the request code for the address screen.
            ExchangeAddressActivity.start(activity, 10001);
        }
    }

    @Override
    public void onButton2(int which) {
        if (!AppUtils.isFrameEnabled(which, 1000)) {
            return;
        }

        dialog.repository.exchange(item, new ExchangeResultCallback(this));
    }
}
