/*
 * Declares the two-way contract for the sign card screen. The view methods let the presenter show
 * cards, card status and pay button state. The presenter methods let the view ask for data and
 * report a chosen card, a chosen channel or a pay request.
 */
package com.tormelin.pay.sign;

import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

public class SignSubscribeContract {
    interface SignSubscribeView extends MvpView {
         /**
          * Implicitly public static final; its value 3 equals the channel that the activity passes
          * for its ali_pay button.
          */
         final int ALI_PAY_TYPE=3;


        /**
         * The activity shows a description box only under the list that contains the default
         * selection.
         */
        void showCardLists(List<ProtocolData.Response_1030_ChargeItem> cards,List<ProtocolData.Response_1030_ChargeItem> plusCard,ProtocolData.Response_1030_ChargeItem defalutSelect);

        void showSignCardInfo(ProtocolData.Response_1030 info);

        /**
         * The activity passes enable to setChannelsEnabled and the second flag to
         * highlightChannel.
         */
        void setPayButtons(boolean enable, boolean channel);
    }

    interface SignSubscribePresenter extends Presenter {
        void selectCharge(ProtocolData.Response_1030_ChargeItem charge);
        void loadData();

        void selectPayChannel(int payChannel);

        void pay();
    }
}
