/*
 * MVP contract for the charge screen: the view renders a Response_3703, the presenter fetches it,
 * records the chosen item and starts payment by type, and the model keeps the last response and
 * the chosen item.
 */
package com.tormelin.payment.NAPay;

import app.util.PayConfig;

import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Model;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

public interface PayContract {
    interface PayView extends MvpView{
        /**
         * 显示支付信息
         */
        void showPayInfo(ProtocolData.Response_3703 response);
    }

    interface PayPresenter extends Presenter{
        /**
         * 按类型支付
         */
        void payByType(int type);

        /**
         * 请求数据
         */
        void requestData();

        /**
         * 选项被点击
         */
        void selectItem(ProtocolData.ChargeItem_3703 item);
    }

    interface PayModel extends Model{
        /**
         * Returns the product group for a pay type, or null when none matches.
         */
        PayConfig.ProductGroup findCategory(int type);

        void setDefaultItem(ProtocolData.ChargeItem_3703 item);

        ProtocolData.ChargeItem_3703 getDefaultItem();

        void setResponse(ProtocolData.Response_3703 response);

        ProtocolData.Response_3703 getResponse();
    }

}
