/*
 * Drives the recharge shop screen. loadData fetches response 3707 and keeps unfiltered copies of
 * its items and bonuses. It then picks a payment channel and pushes a channel-filtered version of
 * the same response object to the view. selectPayInfo re-filters from the kept full lists,
 * overwriting response.items and response.chargeBonusList in place. onCreate must run before
 * loadData because it creates the requestor. pay and payBonus open the channel's third-party URL
 * through PayHelper when there is one, otherwise they hand a built in-app action to the shared
 * activity handler.
 */
package com.tormelin.pay.shop;

import android.os.Bundle;

import app.pay.order.PayConstants;

import com.tormelin.analytics.AnalyticsRegistry;
import com.tormelin.analytics.ReportSender;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.ui.util.ActivityHandlerHolder;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.mvp.Model;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.settings.MmkvHelper;

import java.util.ArrayList;
import java.util.List;

public class ShopPresenter extends BasePresenter<ShopContract.ShopView, Model> implements ShopContract.ShopPresenterApi {
    /**
     * Last successful response. Its item and bonus lists hold only the filtered results, never the
     * full set.
     */
    private ProtocolData.Response_3707 response;

    /**
     * 全量列表，按当前支付方式过滤后填入response
     */
    private List<ProtocolData.ChargeItem_3707> items = new ArrayList<>();

    /**
     * 全量列表，按当前支付方式过滤后填入response
     */
    private List<ProtocolData.ChargeBonus> bonuses = new ArrayList<>();
    NetDataManager requestor;

    /**
     * Set only by selectItem. The default item that refreshView sends to the view is not stored
     * here.
     */
    private ProtocolData.ChargeItem_3707 selectedItem;
    private ProtocolData.ThirdPayInfo payInfo;

    public ShopPresenter(ShopContract.ShopView view) {
        super(view);
    }

    /**
     * Needs a loaded response, so selectPayInfo must not be called before loadData succeeds.
     */
    private void refreshView() {
        fillResponseLists();

        getView().showPayData(response, findDefaultItem(), payInfo);
    }

    private void fillResponseLists() {
        if (items == null) {
            return;
        }
        response.items.clear();
        response.items.addAll(PayHelper.filterItems(items, payInfo));
        if (bonuses == null) {
            return;
        }
        response.chargeBonusList.clear();
        response.chargeBonusList.addAll(PayHelper.filterBonuses(bonuses, payInfo));
    }

    /**
     * Picks the first filtered item with isDefault set, or null. A default item priced below the
     * channel minimum is filtered out, so none is chosen.
     */
    private ProtocolData.ChargeItem_3707 findDefaultItem() {
        ProtocolData.ChargeItem_3707 selectedItem = null;
        for (ProtocolData.ChargeItem_3707 item : response.items) {
            if (item.isDefault) {
                selectedItem = item;
                break;
            }
        }
        return selectedItem;
    }

    /**
     * Keeps the earlier channel if the new response still lists one with the same code and pmId.
     * Otherwise it falls back to the first listed channel. A null or empty list clears the
     * channel.
     */
    private ProtocolData.ThirdPayInfo resolvePayInfo() {
        if (response.payInfoList != null && response.payInfoList.size() > 0) {
            ProtocolData.ThirdPayInfo selectedPayInfo = response.payInfoList.get(0);
            if (payInfo != null) {
                ProtocolData.ThirdPayInfo matched = null;
                for (ProtocolData.ThirdPayInfo payInfo : response.payInfoList) {
                    if (payInfo.code == this.payInfo.code && payInfo.pmId.equals(this.payInfo.pmId)) {
                        matched = payInfo;
                        break;
                    }
                }
                if (matched != null) {
                    selectedPayInfo = matched;
                }
            }
            payInfo = selectedPayInfo;
        } else {
            payInfo = null;
        }
        return payInfo;
    }

    @Override
    public void selectItem(ProtocolData.ChargeItem_3707 item) {
        selectedItem = item;
        // Stores the chosen price under pay_num in the default MMKV store. item must be non-null.
        MmkvHelper.getDefault().putFloat("pay_num", item.price);
    }

    @Override
    public void selectPayInfo(ProtocolData.ThirdPayInfo payInfo) {
        this.payInfo = payInfo;
        refreshView();
    }

    @Override
    public void pay() {
        if (selectedItem == null) {
            getView().showMessage("choose a item pay");
            return;
        }
        AnalyticsRegistry.getAnalytics().logEvent("ClickNewRechargeItem");
        // The report carries the price truncated to int, the item's channel code, and a constant
        // 1.
        new ReportSender.ReportBuilder("Click")
                .setSerial1("20010307")
                .setField1(String.valueOf((int) this.selectedItem.price))
                .setField2(String.valueOf(selectedItem.code))
                .setField3("1")
                .send();
        // An empty thirdPaymentUrl, or no channel at all, takes the in-app action path. paySource
        // is empty if no response has loaded yet.
        if (payInfo != null && !StringUtil.isEmpty(payInfo.thirdPaymentUrl)) {
            PayHelper.payItem(activity, selectedItem, payInfo.thirdPaymentUrl, payInfo.pmId);
        } else {
            String action = PayHelper.buildItemAction(selectedItem, response != null ? response.paySource : "");
            ActivityHandlerHolder.getListener().handle(activity, action);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        requestor = new NetDataManager();
    }

    @Override
    public void loadData() {
        // The waiting indicator is hidden in onPulled and onError; onException is passed to
        // DataListenerHelper instead.
        getView().showDefaultWaiting();

        NetWriter netWriter = new NetWriter();
        netWriter.append("productId", PayConstants.PRODUCT_ID);
        netWriter.append("paymt", "4");
        String url = netWriter.url(3707);
        Logger.d("====url=" + url);
        requestor.requestData(DataSourceType.ACT, 3707, url, ProtocolData.Response_3707.class, null, null, new DataListener<ProtocolData.Response_3707>() {
            @Override
            public void onPulled(int requestType, final ProtocolData.Response_3707 data, DataResult dataResult) {
                getView().hideWaiting();
                if (data == null) {
                    return;
                }
                // 10000 is the success state; any other state shows the server's errMsg and keeps
                // the previous data.
                if (data.resultState == 10000) {
                    response = data;
                    // Contents are replaced, not appended, so reloading does not duplicate
                    // entries.
                    items.clear();
                    items.addAll(response.items);
                    bonuses.clear();
                    bonuses.addAll(response.chargeBonusList);

                    payInfo = resolvePayInfo();

                    // Channel resolution must come before the refresh, because filtering depends
                    // on payInfo.
                    refreshView();
                } else {
                    getView().showMessage(data.errMsg);
                }
            }

            @Override
            public void onError(int requestType, int errorCode, DataResult dataResult) {
                getView().hideWaiting();
                getView().showErrorMessage(errorCode);
            }

            @Override
            public void onException(int requestType, int resultCode, DataResult dataResult, Throwable throwable) {
                DataListenerHelper.notifyException(this, requestType, resultCode, dataResult, throwable);
            }
        }, true);
    }

    @Override
    public void onViewReady() {

    }

    @Override
    public void payBonus(ProtocolData.ChargeBonus bonus) {
        AnalyticsRegistry.getAnalytics().logEvent("ClickNewRechargeItem");
        new ReportSender.ReportBuilder("Click")
                .setSerial1("20010306")
                .setField1(String.valueOf((int) bonus.price))
                .setField2(String.valueOf(bonus.code))
                .setField3("1")
                .send();
        // With no channel selected, thirdPayUrl stays null and the in-app action is built instead.
        String thirdPayUrl = null;
        String pmId = null;
        if (payInfo != null) {
            // Changes the passed bonus in place, so both payment paths carry the current channel's
            // code.
            bonus.code = payInfo.code;
            thirdPayUrl = payInfo == null ? "" : payInfo.thirdPaymentUrl;
            pmId = payInfo == null ? "" : payInfo.pmId;
        }

        if (!StringUtil.isEmpty(thirdPayUrl)) {
            PayHelper.payBonus(activity, bonus, thirdPayUrl, pmId);
        } else {
            String action = PayHelper.buildBonusAction(bonus, response != null ? response.paySource : "");
            ActivityHandlerHolder.getListener().handle(activity, action);
        }
    }

    @Override
    public void onDestroy() {

    }

    @Override
    public Model createModel() {
        // No model backs this presenter; data comes straight from the NetDataManager.
        return null;
    }
}
