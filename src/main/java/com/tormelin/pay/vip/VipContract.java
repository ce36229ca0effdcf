/*
 * Defines the view and presenter pair for the VIP subscription screen. The presenter loads charge
 * data, records the selected item and pay type, and submits payment. The view renders the user
 * info, the two item lists and the pay button state.
 */
package com.tormelin.pay.vip;

import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

import java.util.List;

public class VipContract {

    // VIP订阅页面
    interface VipView extends MvpView {
        int PAY_TYPE_DEFAULT = 3;

        void showVipInfo(ProtocolData.Response_10301 response);

        void showChargeItems(List<ProtocolData.Response_10301_ChargeItem> vipItems, List<ProtocolData.Response_10301_ChargeItem> svipItems, ProtocolData.Response_10301_ChargeItem selectedItem);

        void updatePayButtons(boolean googlePayEnables, boolean submitEnables);
    }

    interface VipPresenter extends Presenter {
        void loadData();

        void submitPay();

        void setPayType(int payType);

        // 设置选择条目
        void selectChargeItem(ProtocolData.Response_10301_ChargeItem chargeItem);

    }
}
