/*
 * Loads the charge data (request 3703) and turns a pay-type choice into a recharge action.
 * requestData shows a waiting indicator, pulls the data and, on resultState 10000, stores it in
 * the model before passing it to the view. payByType checks in order that data is loaded, offer
 * time remains, an item is selected and a product group matches. startPay then builds a recharge
 * URL and hands it to the hosting BaseActivity.
 */
package com.tormelin.payment.NAPay;

import android.app.Activity;
import android.text.TextUtils;

import app.pay.order.PayConstants;
import app.util.PayConfig;

import com.tormelin.AppConfig;
import com.tormelin.BaseActivity;
import com.tormelin.R;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.RequestPayNdAction;

public class PayPresenterImpl extends BasePresenter<PayContract.PayView, PayContract.PayModel>
        implements PayContract.PayPresenter {

    public PayPresenterImpl(PayContract.PayView view) {
        super(view);
    }

    @Override
    public void payByType(int type) {

        ProtocolData.Response_3703 response = getModel().getResponse();
        // Before the first successful load, pay taps do nothing.
        if (response == null) return;
        if (response.remainingTime <= 0) {
            getView().showToastRes(R.string.activity_ends);
            return;
        }

        ProtocolData.ChargeItem_3703 moneyItem = getModel().getDefaultItem();
        if (moneyItem == null) {
            // The toast appears only with debug logging; otherwise the return is silent.
            if (AppConfig.debugLog) {
                ToastHelper.queueShortText("moneyItem == null");
            }
            return;
        }
        PayConfig.ProductGroup category = getModel().findCategory(type);
        if (category == null) {
            if (AppConfig.debugLog) {
                ToastHelper.queueShortText("category == null");
            }
            return;
        }
        PayContract.PayView view = getView();
        // startPay needs an Activity; a view that is not one starts nothing.
        if (view instanceof Activity) {
            startPay((Activity) view, category, moneyItem);
        }
    }

    @Override
    public void requestData() {
        // hideWaiting is called in onPulled and onError; onException is passed on to
        // DataListenerHelper.notifyException.
        getView().showDefaultWaiting();
        NetWriter netWriter = new NetWriter();
        netWriter.append("productId", PayConstants.PRODUCT_ID);
        netWriter.append("paymt", "4");
        String url = netWriter.url(3703);
        final NetDataManager loader = new NetDataManager();
        loader.submitPullIfExpired(DataSourceType.ACT, 3703, url, ProtocolData.Response_3703.class, null, null, new DataListener<ProtocolData.Response_3703>() {
            @Override
            public void onPulled(int dataSourceType, ProtocolData.Response_3703 response, DataResult dataResult) {
                // A response with any other resultState is neither stored nor shown, and the model
                // keeps the previous one.
                if (response.resultState == 10000) {
                    getModel().setResponse(response);
                    if (getView() != null) getView().showPayInfo(response);
                }
                if (getView() != null) {
                    getView().hideWaiting();
                }
            }

            @Override
            public void onError(int dataSourceType, int state, DataResult dataResult) {
                if (getView() != null) {
                    getView().hideWaiting();
                }
            }

            @Override
            public void onException(int dataSourceType, int state, DataResult dataResult, Throwable throwable) {
                DataListenerHelper.notifyException(this, dataSourceType,state, dataResult, throwable );
            }
        }, true);
    }

    @Override
    public void selectItem(ProtocolData.ChargeItem_3703 item) {
        // A null tag is ignored, so the current selection stays.
        if(item == null) return;
        getModel().setDefaultItem(item);
    }

    @Override
    public PayContract.PayModel createModel() {
        return new PayModelImpl();
    }

    private void startPay(Activity activity, PayConfig.ProductGroup category, ProtocolData.ChargeItem_3703 item) {
        if (item == null || category == null) return;
        String url = "";
        // The group needs a non-null first product; otherwise url stays empty and nothing runs.
        if(category.products != null && category.products.size()>0 && category.products.get(0)!=null){
            try {
                // item.price goes through Integer.parseInt; a value such as "6.00" throws, is
                // printed, and leaves url empty, so no action runs. paySource is empty when no
                // response is stored.
                url = RequestPayNdAction.buildRechargeUrl(
                        category.minVersion,
                        Integer.parseInt(item.price),
                        String.valueOf(item.shopItemId),
                        item.id,
                        item.itemId,
                        getModel().getResponse() != null ? getModel().getResponse().paySource : "");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The action runs only in a BaseActivity and only with a non-empty URL.
        if (activity instanceof BaseActivity && !TextUtils.isEmpty(url)) {
            ((BaseActivity) activity).executeNdAction(url);
        }
    }

}
