/*
 * Holds the state behind the VIP screen: the last accepted 10301 response, the selected charge
 * item and the chosen pay type. loadData fetches the response, resets the selection and pushes it
 * to the view. selectChargeItem stores a card and re-renders the lists, and submitPay turns the
 * selection and pay type into a pay action that the view executes. Button state is recomputed
 * after both loading and selection. selectChargeItem and submitPay read response, so they rely on
 * a successful load first.
 */
package com.tormelin.pay.vip;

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

public class VipSubscribePresenter extends BasePresenter<VipContract.VipView, Model> implements VipContract.VipPresenter {

    private ProtocolData.Response_10301_ChargeItem selectedItem;
    private ProtocolData.Response_10301 response;
    int payType;

    public VipSubscribePresenter(VipContract.VipView view) {
        super(view);
    }

    @Override
    public Model createModel() {
        return null;
    }

    /**
     * For a VIP or SVIP user, the first flag turns false when the selected item is in the SVIP
     * list while vipBtn.svipIsBuy is false, or in the VIP list while vipBtn.vipIsBuy is false. For
     * example, a VIP user with svipIsBuy false who picks an SVIP card gets disabled channels but a
     * highlight. With no selection or no response, channels stay enabled and the highlight is off.
     */
    private void updateSubmitState() {
        boolean submitEnables = true;

        if (selectedItem != null && response != null) {
            ProtocolData.Response_10301_UserVipInfo userVipInfo = response.userVipInfo;
            if (userVipInfo != null && userVipInfo.isVipOrSvip) {
                if ((response.vipBtn != null && !response.vipBtn.svipIsBuy) && response.items.indexOf(selectedItem) > -1) {
                    submitEnables = false;
                }

                if ((response.vipBtn != null && !response.vipBtn.vipIsBuy) && response.vipItems.indexOf(selectedItem) > -1) {
                    submitEnables = false;
                }
            }
        }

        getView().updatePayButtons(submitEnables, selectedItem != null);
    }

    /**
     * 选中充值条目
     */
    @Override
    public void selectChargeItem(ProtocolData.Response_10301_ChargeItem selectedItem) {
        this.selectedItem = selectedItem;
        VipContract.VipView vipView = (VipContract.VipView) getView();
        vipView.showChargeItems(response.vipItems, response.items, selectedItem);
        updateSubmitState();
    }

    @Override
    public void loadData() {
        // The same protocol id, 10301, keys both the request URL and the response type parsed
        // below.
        String url = new NetWriter().url(10301);
        new NetDataManager().submitPullIfExpired(DataSourceType.ACT,
                10301,
                url,
                ProtocolData.Response_10301.class,
                null,
                null,
                new DataListener<ProtocolData.Response_10301>() {
                    @Override
                    public void onPulled(int requestId, ProtocolData.Response_10301 ret, DataResult result) {
                        // Only resultState 10000 is accepted; other results, and errors, which
                        // onError ignores, keep the previous response and selection.
                        if (ret.resultState == 10000) {
                            response = ret;
                            selectedItem = null; // 重新加载后应重置选中项
                            // showVipInfo runs before updateSubmitState, which with the cleared
                            // selection enables channels and turns the highlight off.
                            getView().showVipInfo(response);
                            updateSubmitState();
                        }
                    }

                    @Override
                    public void onError(int requestId, int status, DataResult dataResult) {
                    }

                    @Override
                    public void onException(int requestId, int status, DataResult dataResult, Throwable error) {
                        // Exceptions are handed to DataListenerHelper rather than handled here.
                        DataListenerHelper.notifyException(this, requestId, status, dataResult, error);
                    }
                }, true);
    }

    @Override
    public void setPayType(int payType) {
        this.payType = payType;
    }

    @Override
    public void submitPay() {
        if (selectedItem == null) {
            return;
        }

        // The fee id defaults to the item's own id. If chargeItemOthers has an entry whose code
        // equals payType, the first such entry's itemId replaces it; for example, payType 14 with
        // an entry coded 14 uses that entry's id.
        String feeId = selectedItem.itemId;

        ArrayList<ProtocolData.ChargeItemOther> others = selectedItem.chargeItemOthers;
        if (others != null && !others.isEmpty()) {
            for (ProtocolData.ChargeItemOther other : others) {
                if (other.code == payType) {
                    feeId = other.itemId;
                    break;
                }
            }
        }

        // Combines the price, shop item and fee id with the last-purchase fields and upgrade mode
        // from the response into the pay action that the view executes.
        String ndAction = RequestPayNdAction.buildRechargeUrlFull(payType, selectedItem.needMoney, selectedItem.shopItem,
                0, feeId, "", response.lastBuyItemId, response.lastBuyToken, response.vipUpgradeMode, response != null ? response.paySource : "");
        getView().executeAction(ndAction);
    }
}
