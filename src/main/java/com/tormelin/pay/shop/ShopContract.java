/*
 * Defines the recharge shop screen's MVP pair. The presenter side covers loading, choosing an item
 * or payment channel, and paying. The view side receives the filtered response with its default
 * item and current channel.
 */
package com.tormelin.pay.shop;

import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

public class ShopContract {
    public interface ShopPresenterApi extends Presenter {
        void loadData();

        void selectItem(ProtocolData.ChargeItem_3707 item);

        void selectPayInfo(ProtocolData.ThirdPayInfo payInfo);

        void pay();

        void payBonus(ProtocolData.ChargeBonus selectedItem);
    }

    public interface ShopView extends MvpView {
        /**
         * selectedItem is null when no filtered item is flagged as default.
         */
        void showPayData(ProtocolData.Response_3707 response, ProtocolData.ChargeItem_3707 selectedItem, ProtocolData.ThirdPayInfo selectedPayInfo);
    }
}
