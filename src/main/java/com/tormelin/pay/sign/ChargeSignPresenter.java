/*
 * Drives a charge and sign-up screen. loadData fetches the response for the request built from
 * NetWriter.url(1030), splits its charge items into two lists by cardType and passes them to the
 * view. selectCharge and selectPayChannel record the user's choice, and pay turns that choice into
 * a recharge URL for the view to execute. The lists, signInfo, selectedItem and selectedCode are
 * shared across these calls, and refreshPayState recomputes the pay buttons after every change to
 * the lists or the selection. pay needs selectCharge to have been called first, and it reads
 * selectedCode, which stays 0 until selectPayChannel is called.
 */
package com.tormelin.pay.sign;

import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.mvp.Model;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.RequestPayNdAction;

import java.util.ArrayList;
import java.util.List;

public class ChargeSignPresenter extends BasePresenter<SignSubscribeContract.SignSubscribeView, Model> implements SignSubscribeContract.SignSubscribePresenter {

    /**
     * Holds items whose cardType is 0, rebuilt on every accepted load.
     */
    List<ProtocolData.Response_1030_ChargeItem> normalItems = new ArrayList<>();//小额
    /**
     * Holds items with any cardType other than 0, refilled together with normalItems.
     */
    List<ProtocolData.Response_1030_ChargeItem> monthCardItems = new ArrayList<>();//月卡
    /**
     * Holds the last response whose resultState was 10000 and is null until one arrives; while
     * null, refreshPayState allows payment and pay sends an empty paySource.
     */
    public ProtocolData.Response_1030 signInfo;
    private ProtocolData.Response_1030_ChargeItem selectedItem;
    int selectedCode;

    public ChargeSignPresenter(SignSubscribeContract.SignSubscribeView view) {
        super(view);
    }

    @Override
    public Model createModel() {
        // No model is used, because loadData talks to NetDataManager directly.
        return null;
    }

    /**
     * Pay is blocked only when an item is selected, the user has a month card, and the expiry date
     * paired with the item's list is non-empty: plusExpireDate pairs with monthCardItems and
     * ExpireDate pairs with normalItems. For example, HasMonthCard true with plusExpireDate set
     * and a month-card item selected gives canPay false, while an empty plusExpireDate leaves it
     * true. If any guarded value is null, canPay stays true.
     */
    private void refreshPayState() {
        boolean isSelected = selectedItem != null;
        boolean canPay = true;
        if (selectedItem != null &&
                signInfo != null &&
                signInfo.SignCard != null &&
                monthCardItems != null &&
                signInfo.SignCard.HasMonthCard) {
            // Membership is checked with List.indexOf, so the item must equal an entry of the
            // lists built by loadData.
            if ((!StringUtil.isEmpty(signInfo.SignCard.plusExpireDate) && monthCardItems.indexOf(selectedItem) > -1) ||
                    (!StringUtil.isEmpty(signInfo.SignCard.ExpireDate) && normalItems.indexOf(selectedItem) > -1)) {
                // 对应的到期日已存在时，禁止购买同一列表中的商品
                canPay = false;
            }
        }
        getView().setPayButtons(canPay, isSelected);
    }

    @Override
    public void selectCharge(ProtocolData.Response_1030_ChargeItem item) {
        // Passing null clears the selection, so the view is told isSelected is false; the lists
        // are redrawn before the buttons are refreshed.
        this.selectedItem = item;
        getView().showCardLists(normalItems, monthCardItems, selectedItem);
        refreshPayState();
    }

    @Override
    public void loadData() {
        NetWriter netWriter = new NetWriter();
        String url = netWriter.url(1030);
        new NetDataManager().submitPullIfExpired(
                DataSourceType.ACT,
                1030,
                url, ProtocolData.Response_1030.class, null, null, new DataListener<ProtocolData.Response_1030>() {
                    @Override
                    public void onPulled(int requestType, ProtocolData.Response_1030 response, DataResult dataResult) {
                        // Only a response with resultState 10000 is applied; any other is ignored,
                        // and the previous lists, signInfo and selection stay.
                        if (response.resultState == 10000) {
                            signInfo = response;
                            // Clearing first keeps repeated loads from duplicating items.
                            normalItems.clear();
                            monthCardItems.clear();
                            for (ProtocolData.Response_1030_ChargeItem chargeItem : response.ChargeItems) {
                                if (chargeItem.cardType == 0) {
                                    normalItems.add(chargeItem);
                                } else {
                                    monthCardItems.add(chargeItem);
                                }
                            }
                            getView().showSignCardInfo(response);
                            // A reload drops the selection, because the old item may not be in the
                            // new lists.
                            selectedItem = null;
                            getView().showCardLists(normalItems, monthCardItems, selectedItem);
                            refreshPayState();
                        }
                    }

                    @Override
                    public void onException(int requestType, int taskAction, DataResult dataResult, Throwable throwable) {
                        DataListenerHelper.notifyException(this, requestType, taskAction, dataResult, throwable);
                    }

                    @Override
                    public void onError(int requestType, int errorCode, DataResult dataResult) {

                    }
                }, true);
    }

    @Override
    public void selectPayChannel(int code) {
        // The code is only stored here; pay reads it both as the channel and to pick an item id
        // among chargeItemOthers.
        this.selectedCode = code;
    }

    @Override
    public void pay() {
        // There is nothing to buy without a selection.
        if (selectedItem == null) {
            return;
        }
        // Defaults to the item's own ItemId, and the first chargeItemOthers entry whose code
        // equals selectedCode replaces it. For example, selectedCode 3 with entries coded 1 and 3
        // takes the second entry's itemId, and no match keeps ItemId.
        String otherItemId = selectedItem.ItemId;
        if (selectedItem.chargeItemOthers != null && !selectedItem.chargeItemOthers.isEmpty()) {
            for (ProtocolData.ChargeItemOther chargeItemOther : selectedItem.chargeItemOthers) {
                if (chargeItemOther.code == selectedCode) {
                    otherItemId = chargeItemOther.itemId;
                    break;
                }
            }
        }
        String url = RequestPayNdAction.buildRechargeUrl(
                selectedCode,
                selectedItem.NeedMoney,
                selectedItem.ShopItem,
                0,
                otherItemId,
                signInfo != null ? signInfo.paySource : "");
        // The built URL is handed to the view to run.
        getView().executeAction(url);
    }
}
