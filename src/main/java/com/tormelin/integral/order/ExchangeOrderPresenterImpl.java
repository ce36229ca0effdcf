/*
 * Presenter that loads an item with protocol 3523 and submits the exchange with protocol 3508,
 * then pushes the results to the view. The loaded response and the chosen quantity are the only
 * state, and refreshView redraws from both after every change. submitExchange does nothing until
 * loadOrder has stored a successful response, so loadOrder must complete first. Both requests show
 * a waiting state and hide it on a server result or error, and show the message or error code when
 * the result is not successful.
 */
package com.tormelin.integral.order;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.mvp.Model;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

public class ExchangeOrderPresenterImpl extends BasePresenter<ExchangeOrderView, Model> implements ExchangeOrderPresenter {
    /**
     * Null until loadOrder receives resultState 10000; submitExchange returns early while it is
     * null.
     */
    private ProtocolData.Response_3523 response;
    /**
     * Starts at 1 and never drops below 1; no upper limit is applied.
     */
    private int quantity = 1;

    public ExchangeOrderPresenterImpl(ExchangeOrderView view) {
        super(view);
    }

    private void refreshView() {
        // Can pass a null response when the quantity changes before the order has loaded;
        // showOrder ignores that case.
        getView().showOrder(response, quantity);
    }

    @Override
    public void loadOrder(int orderId) {
        getView().showDefaultWaiting();
        NetDataManager manager = new NetDataManager();
        NetWriter writer = new NetWriter();
        writer.append("ShopItemId", orderId);
        manager.requestData(DataSourceType.ACT,
                3523,
                writer.url(3523),
                ProtocolData.Response_3523.class, null, null, new DataListener<ProtocolData.Response_3523>() {
                    @Override
                    public void onPulled(int protocolNumber, ProtocolData.Response_3523 result, DataResult tag) {
                        getView().hideWaiting();
                        // resultState 10000 is treated as success; any other value keeps the
                        // previous response and shows errMsg.
                        if (10000 == result.resultState) {
                            response = result;
                            refreshView();
                        } else {
                            getView().showMessage(result.errMsg);
                        }
                    }

                    @Override
                    public void onError(int protocolNumber, int errCode, DataResult tag) {
                        getView().hideWaiting();
                        getView().showErrorMessage(errCode);
                    }

                    @Override
                    public void onException(int protocolNumber, int errorCode, DataResult tag, Throwable e) {
                        DataListenerHelper.notifyException(this, protocolNumber, errorCode, tag, e);
                    }
                }, true);
    }

    @Override
    public void decreaseNum() {
        // Pre-decrement changes quantity and then clamps it, for example 1 → 0 → max(0, 1) = 1, so
        // the minimum stays 1.
        quantity = Math.max(--quantity, 1);//最小1，最大不做限制
        refreshView();
    }

    @Override
    public void submitExchange() {
        if (response == null) return;
        getView().showDefaultWaiting();
        NetWriter writer = new NetWriter();
        writer.append("ShopItemId", response.id);
        // Sends the quantity currently shown on the page, together with the loaded item's id.
        writer.append("Num", quantity);
        new NetDataManager().requestData(DataSourceType.ACT,
                3508,
                writer.url(3508), ProtocolData.BaseResponse.class, null, null,
                new DataListener<ProtocolData.BaseResponse>() {

                    @Override
                    public void onPulled(int protocolNumber, ProtocolData.BaseResponse result, DataResult tag) {
                        getView().hideWaiting();
                        if (result.resultState == 10000) {
                            // 兑换商品下单成功
                            UserInfoManager.scheduleRefresh();
                            getView().showExchangeSuccess();
                        } else {
                            getView().showMessage(result.errMsg);
                        }
                    }

                    @Override
                    public void onError(int protocolNumber, int errCode, DataResult tag) {
                        getView().hideWaiting();
                        getView().showErrorMessage(errCode);
                    }

                    @Override
                    public void onException(int protocolNumber, int errorCode, DataResult tag, Throwable e) {
                        DataListenerHelper.notifyException(this, protocolNumber, errorCode, tag, e);
                    }
                }, true);
    }

    @Override
    public void increaseNum() {
        // Clamps only on the low side; for example 3 becomes 4, and an increment past
        // Integer.MAX_VALUE wraps negative and is clamped back to 1.
        quantity = Math.max(++quantity, 1);
        refreshView();
    }

    @Override
    public Model createModel() {
        // No model is used; requests are built here directly with NetWriter and NetDataManager.
        return null;
    }
}
