/*
 * Defines the three roles of the membership screen: the view shows user info and charge items, the
 * model holds the item list, the chosen item and the VIP and auto-renew flags, and the presenter
 * loads data and handles buying, item choice and activity results.
 */
package com.tormelin.mvp.vipMember2;

import android.content.Intent;

import app.util.PayConfig;

import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.mvp.Model;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;

public interface VipMember2Contract {
    interface VipMember2View extends MvpView {
        void showUserInfo(ProtocolData.Response_1030 cardInfo);

        void showChargeItems(ArrayList<ProtocolData.Response_1030_ChargeItem> chargeItems);
    }

    interface VipMember2Model extends Model {
        boolean isVip();

        void setAutoRenew(boolean autoRenew);

        void setVip(boolean vip);

        boolean isAutoRenew();

        /**
         * Marks a single item as chosen among the stored items.
         */
        void selectItem(ProtocolData.Response_1030_ChargeItem item);

        ProtocolData.Response_1030_ChargeItem getSelectedItem();

        PayConfig.ProductGroup getDefaultPayChannel();

        void setChargeItems(ArrayList<ProtocolData.Response_1030_ChargeItem> items);

        ArrayList<ProtocolData.Response_1030_ChargeItem> getChargeItems();
    }

    interface VipMember2Presenter extends Presenter {
        int getSpanSize(int position);

        void loadData();

        void onBuyClick();

        void onItemSelected(ProtocolData.Response_1030_ChargeItem item);

        void onActivityResult(int requestCode, int resultCode, Intent data);
    }
}
