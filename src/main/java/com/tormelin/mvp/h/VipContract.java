/*
 * Contract for the VIP recharge screen. The presenter loads the recharge response into the model
 * and forwards money and member selections to it. It then pushes the model's response, tab index,
 * money items and member list to the view. Paying reads the model's chosen money item and product
 * group.
 */
package com.tormelin.mvp.h;

import android.content.Intent;

import app.util.PayConfig;

import com.tormelin.bookshelf.usergrade.VipMemberActivity;
import com.tormelin.mvp.Model;
import com.tormelin.mvp.MvpView;
import com.tormelin.mvp.Presenter;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

public interface VipContract {
    interface VipView extends MvpView {
        void showRechargeInfo(ProtocolData.Response_40071 response);

        void showSelectedIndex(int selectedIndex);

        void showPrivileges(List<ProtocolData.Privilege> result);

        void showMoneyItems(ArrayList<ProtocolData.MoneyItem> listMoney);

        void showVipMembers(List<VipMemberActivity.MemberItem> vipMembers);
    }

    interface VipModel extends Model {
        /**
         * Values for the selected index set by the presenter's two tab methods.
         */
        int TAB_FIRST = 0;
        int TAB_SECOND = 1;

        void setVipMembers(List<VipMemberActivity.MemberItem> vipMembers);

        void setResponse(ProtocolData.Response_40071 response);

        int getSelectedIndex();

        /**
         * The money item flagged as chosen, or null.
         */
        ProtocolData.MoneyItem getSelectedMoney();

        ProtocolData.Response_40071 getResponse();

        void selectMoney(ProtocolData.MoneyItem moneyItem);

        /**
         * Product group of the selected member, or null when none maps to a group.
         */
        PayConfig.ProductGroup getSelectedCategory();

        void setSelectedIndex(int selectedIndex);

        List<VipMemberActivity.MemberItem> getVipMembers();
    }

    interface VipPresenter extends Presenter {
        void onMemberSelected(int index);

        void loadData();

        void onMoneySelected(ProtocolData.MoneyItem moneyItem);

        void onPayClick();

        void selectFirstTab();

        void onActivityResult(int requestCode, int resultCode, Intent data);

        void selectSecondTab();
    }
}
