/*
 * Loads the banner data of protocol 1204 and passes it to the model and the view. loadData sends
 * the request through a NetDataManager. On a reply whose resultState is 10000, the banners go into
 * the BannerCarousel model from createModel, and the whole response goes to showPersonalData.
 * reportBannerClick then takes the model's next banner and shows it, so it cycles through the
 * banners stored by the last successful load.
 */
package com.tormelin.mvp.personal2;

import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.common.data.NetErrorTips;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

public class BannerPresenter extends BasePresenter<Personal2Contract.PersonalView, Personal2Contract.BannerSource> implements Personal2Contract.PersonalPresenter {
    NetDataManager dataLoader = null;

    public BannerPresenter(Personal2Contract.PersonalView view) {
        super(view);
        dataLoader = new NetDataManager();
    }

    @Override
    public void loadData() {
        NetWriter netWriter = new NetWriter();
        String url = netWriter.url(1204);

        dataLoader.pullData(DataSourceType.ACT, 1204, url, ProtocolData.Response_1204.class, null, null, new DataListener<ProtocolData.Response_1204>() {
            @Override
            public void onPulled(int i, ProtocolData.Response_1204 netData, DataResult dataResult) {
                // The reply's errMsg is toasted before its state is checked, so it shows for
                // successful and failed replies alike.
                ToastHelper.showShortText(netData.errMsg);
                if (netData.resultState == 10000) {
                    getModel().setBanners(netData.banners);
                    getView().showPersonalData(netData);
                }
            }

            @Override
            public void onError(int protocolNumber, int errorCode, DataResult dataResult) {
                // A transport failure only becomes a toast chosen by the error code, and the model
                // and view are left as they were.
                NetErrorTips.showErrorToast(errorCode);
            }

            @Override
            public void onException(int protocolNumber, int errorCode, DataResult dataResult, Throwable throwable) {
                DataListenerHelper.notifyException(this, protocolNumber, errorCode, dataResult, throwable);
            }
        }, true);
    }

    @Override
    public void reportBannerClick() {
        ProtocolData.Response_1204_Banners banners = getModel().nextBanner();
        getView().showBanner(banners);
    }

    @Override
    public Personal2Contract.BannerSource createModel() {
        return new BannerCarousel();
    }
}
