/*
 * Callbacks the sign presenter uses to render its data: sign info and result responses, gift
 * lists, task link actions, and the exchange dialog with its address.
 */
package com.tormelin.sign.ui;

import com.tormelin.integral.address.AddressInfo;
import com.tormelin.mvp.MvpView;
import com.tormelin.netprotocol.ProtocolData;

public interface SignView extends MvpView {
    void showSignInfo(ProtocolData.Response_3503 response);

    void executeNdAction(String ndAction);

    void showSignResult(ProtocolData.Response_3503 response);

    void showSignGifts(ProtocolData.Response_40048 response);

    void showExchangeDialog(ProtocolData.JiFenShopItem item, AddressInfo address);
}
