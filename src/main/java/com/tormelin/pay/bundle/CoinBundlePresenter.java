/*
 * Fetches protocol 3708 over the network and routes the outcome to the bound view. A success state
 * shows the bundles, any other state shows the server's message, and a failure shows its error
 * code. The view's waiting indicator is shown before the request and hidden when a response or an
 * error arrives.
 */
package com.tormelin.pay.bundle;

import com.tormelin.changdulib.TestConfig;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.mvp.Model;
import com.tormelin.netprotocol.ProtocolData.Response_3708;
import com.tormelin.netprotocol.netreader.NetWriter;

class CoinBundlePresenter extends BasePresenter<BundleContract.BundleView, Model> implements BundleContract.BundlePresenter{

    /**
     * Performs the pull; one instance belongs to each presenter and is reused by every loadBundles
     * call.
     */
    NetDataManager bundleHolder = new NetDataManager();

    public CoinBundlePresenter(BundleContract.BundleView bundleView) {
        super(bundleView);
    }

    @Override
    public void loadBundles() {
        getView().showDefaultWaiting();
        String path = new NetWriter().url(3708);
        if (TestConfig.getInstance().isDebug()){
            Logger.d(path);
        }
        bundleHolder.pullData(DataSourceType.ACT, 3708, path, Response_3708.class, null, null, new DataListener<Response_3708>() {
            @Override
            public void onPulled(int protocolNumber, Response_3708 response_3708, DataResult dataResult) {
                getView().hideWaiting();
                // A null response leaves the screen without data or message; the waiting indicator
                // has already been hidden above.
                if (response_3708 == null) {
                    return;
                }
                // Only result state 10000 is treated as data to show; every other state surfaces
                // errMsg through showMessage.
                if (response_3708.resultState == 10000) {
                    getView().showBundles(response_3708);
                } else {
                    getView().showMessage(response_3708.errMsg);
                }
            }

            @Override
            public void onError(int protocolNumber, int errorCode, DataResult dataResult) {
                getView().hideWaiting();
                getView().showErrorMessage(errorCode);
            }

            @Override
            public void onException(int protocolNumber, int errorCode, DataResult dataResult, Throwable th) {
                // Exceptions are handed to the shared helper together with this listener and the
                // same arguments.
                DataListenerHelper.notifyException(this, protocolNumber, errorCode, dataResult, th);
            }
        }, true);
    }

    @Override
    public Model createModel() {
        return null;
    }
}
