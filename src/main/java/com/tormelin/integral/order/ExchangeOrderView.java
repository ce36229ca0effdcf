/*
 * Callbacks the order presenter uses to draw the order, report success and close the page.
 */
package com.tormelin.integral.order;

import com.tormelin.mvp.MvpView;
import com.tormelin.netprotocol.ProtocolData;

public interface ExchangeOrderView extends MvpView {
    void showOrder(ProtocolData.Response_3523 response, int quantity);

    void showExchangeSuccess();

    void finish();
}
