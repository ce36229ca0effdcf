/*
 * Drives the VIP recharge screen. loadData fetches protocol 40071, stores a successful response in
 * the model and redraws the recharge info, tab index and member list. The selection callbacks
 * update the model and redraw the parts they change. onPayClick takes the model's chosen money
 * item and product group and starts the pay activity when the view is an Activity, and a
 * successful pay result reloads the data.
 */
package com.tormelin.mvp.h;

import android.app.Activity;
import android.content.Intent;

import app.util.PayConfig;

import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.bookshelf.usergrade.VipMemberActivity;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.ralmetix.app.PayActivity;

import java.util.List;

public class VipPresenterImpl extends BasePresenter<VipContract.VipView, VipContract.VipModel>
        implements VipContract.VipPresenter {
    /**
     * Request code for the pay activity; onActivityResult reloads the data only for this code with
     * RESULT_OK.
     */
    private static final int REQUEST_PAY = 9936;

    public VipPresenterImpl(VipContract.VipView view) {
        super(view);
    }

    private void refreshVipMembers() {
        List<VipMemberActivity.MemberItem> members = getModel().getVipMembers();
        getView().showVipMembers(members);
    }

    private void startPay(Activity activity, PayConfig.ProductGroup category, ProtocolData.MoneyItem moneyItem) {
        // Defaults used when no money item is chosen: "100", type 1 and an empty service id.
        String money = "100";
        int type = 1;
        String serviceId = "";
        if (moneyItem != null) {
            money = moneyItem.money;
            type = moneyItem.type;
            serviceId = moneyItem.itemId;
        }
        // Payment starts only if the pay activity reports the group's minVersion as available;
        // otherwise the click does nothing.
        if (PayActivity.isPayAvailable(activity, category.minVersion)) {
            PayActivity.startPay(activity, REQUEST_PAY,
                    category.minVersion,
                    String.valueOf(money),
                    String.valueOf(type),
                    0L,
                    0,
                    serviceId,
                    activity.getString(R.string.vip_recharge));
        }
    }

    private void refreshMoneyItems() {
        getView().showMoneyItems(getModel().getResponse().listMoney);
    }

    private void refreshResponse() {
        VipContract.VipView view = getView();
        if (view != null)
            view.showRechargeInfo(getModel().getResponse());
    }

    private void refreshSelectedIndex() {
        int selectedIndex = getModel().getSelectedIndex();
        getView().showSelectedIndex(selectedIndex);
    }

    @Override
    public VipContract.VipModel createModel() {
        return new VipModelImpl();
    }

    @Override
    public void onMemberSelected(int position) {
        List<VipMemberActivity.MemberItem> items = getModel().getVipMembers();
        for (int k = 0; k < items.size(); k++) {
            items.get(k).selected = false;
        }

        items.get(position).selected = true;
        refreshVipMembers();
    }

    @Override
    public void loadData() {
        getView().showDefaultWaiting();

        NetWriter writer = new NetWriter();
        String url = writer.url(40071);
        NetDataManager manager = new NetDataManager();
        manager.submitPullIfExpired(DataSourceType.ACT
                , 40071
                , url
                , ProtocolData.Response_40071.class
                , null
                , null
                , new DataListener<ProtocolData.Response_40071>() {
                    @Override
                    public void onPulled(int action, ProtocolData.Response_40071 response, DataResult result) {
                        VipContract.VipView view = getView();
                        view.hideWaiting();
                        // Only state 10000 updates the model; any other state shows the response's
                        // error message.
                        if (response.resultState == 10000) {
                            VipContract.VipModel model = getModel();
                            // Storing the response also rebuilds and filters the member list, so
                            // the refreshes below read the new list.
                            model.setResponse(response);

                            refreshResponse();
                            refreshSelectedIndex();
                            refreshVipMembers();
                        } else {
                            ToastHelper.queueLongText(response.errMsg);
                        }
                    }

                    @Override
                    public void onError(int key, int error, DataResult result) {
                        VipContract.VipView view = getView();
                        view.hideWaiting();
                        ToastHelper.queueLongText("errorCode:" + error);
                    }

                    @Override
                    public void onException(int key, int error, DataResult result, Throwable e) {
                        // Exceptions are passed to the shared helper instead of being handled
                        // here.
                        DataListenerHelper.notifyException(this, key, error, result, e);
                    }
                }
                , true
        );
    }

    @Override
    public void onMoneySelected(ProtocolData.MoneyItem moneyItem) {
        // The model moves the choose flag and rebuilds the members first, so both refreshes draw
        // the new state.
        getModel().selectMoney(moneyItem);
        refreshMoneyItems();
        refreshVipMembers();
    }

    @Override
    public void onPayClick() {
        ProtocolData.MoneyItem moneyItem = getModel().getSelectedMoney();
        // A missing money item is only logged; payment goes on with the defaults in startPay.
        if (moneyItem == null) {
            if (AppConfig.debugLog)
                Logger.d("money item no  check..");
        }

        PayConfig.ProductGroup category = getModel().getSelectedCategory();
        // Without a selected member that maps to a product group there is nothing to pay for, so
        // the click ends here.
        if (category == null) {
            if (AppConfig.debugLog)
                ToastHelper.queueShortText("category == null");
            return;
        }

        VipContract.VipView view = getView();
        // startPay needs an Activity to launch from; other views are ignored.
        if (view instanceof Activity) {
            startPay((Activity) view, category, moneyItem);
        }
    }

    @Override
    public void selectFirstTab() {
        // Stores tab 0 and redraws the index from the model.
        getModel().setSelectedIndex(VipContract.VipModel.TAB_FIRST);
        refreshSelectedIndex();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == Activity.RESULT_OK && requestCode == REQUEST_PAY) {
            loadData();
        }
    }

    @Override
    public void selectSecondTab() {
        getModel().setSelectedIndex(VipContract.VipModel.TAB_SECOND);
        refreshSelectedIndex();
    }
}
