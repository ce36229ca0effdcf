/*
 * Declares the two sides of the payment screen: the view, which the presenter fills with charge
 * items, pay details, a confirm step and a pay URL, and the presenter, which the view calls when
 * the user picks an amount, pay type or coupon, cancels or pays.
 */
package com.tormelin.pay.money;

import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

public class PayContract {
    interface PayView extends MvpView {
        void showPayConfirm(ProtocolData.ChargeItem_3703 selItem, ProtocolData.Response_50037_TicketItem selTicket);

        void showPayInfo(ProtocolData.ChargeItem_3703 selItem, ProtocolData.Response_50037_TicketItem selTicket, boolean hasTicketItems, boolean noCoupon);

        void openPayUrl(String payUrl);

        void showChargeItems(ProtocolData.Response_3703 chargeItem,ProtocolData.ChargeItem_3703 selectedItem);
    }

    interface PayPresenterContract extends Presenter {

        void selectCouponById(long couponId);

        void showConfirmDialog();

        void pay();

        void setPayType(int payType);

        void loadChargeItems();

        void selectTicket(ProtocolData.Response_50037_TicketItem ticketItem);

        void setChargeItem(ProtocolData.ChargeItem_3703 selItem);

        void cancel();

        void loadTickets();
    }
}
