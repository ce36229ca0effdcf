/*
 * Translates Admob SDK callbacks into calls on an AdViewCallback supplied at construction, adding
 * toasts, debug logging and a server round trip for reward verification. A reward confirmation
 * reaches the view only after the server answers, while load, failure and finish events are
 * forwarded directly. With the no-argument constructor the view reference stays null, so view
 * calls are skipped but the toasts and the server request still run.
 */
package com.tormelin.advertise;

import android.text.TextUtils;

import com.tormelin.R;
import com.tormelin.AppConfig;
import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.ui.util.ResourceUtil;

/**
 * Admob callback to AdViewCallback
 */
public class AdmobCallbackAdapter implements AdmobCallback {
    /**
     * May be null; every use is guarded by a null check or an instanceof check.
     */
    private AdViewCallback adView;

    public AdmobCallbackAdapter(AdViewCallback adView) {
        this.adView = adView;
    }

    @Override
    public void onStart() {
        if (AppConfig.debugLog) {
            Logger.d("===========================onAdStarted");
        }
    }

    @Override
    public void onRewardVerify(String onlineId, String admobServerParams, int rewardAmount) {
        // A null or empty online id skips verification entirely, so the view never gets onSuccess
        // for that reward.
        if (!TextUtils.isEmpty(onlineId)) {
            NetWriter netWriter = new NetWriter();
            netWriter.append("AdmobID", onlineId);
            String url = netWriter.url(1025);

            NetDataManager netManager = new NetDataManager();

            netManager.submitPullIfExpired(DataSourceType.ACT, 1025, url, ProtocolData.BaseResponse.class, null, null
                    , new DataListener<ProtocolData.BaseResponse>() {

                        @Override
                        public void onPulled(int protocolNumber, ProtocolData.BaseResponse baseResponse, DataResult dataResult) {
                            // The server message is toasted whatever the result state turns out to
                            // be, before the state is checked.
                            ToastHelper.queueShortText(baseResponse.errMsg);

                            // Only a result state of exactly 10000 counts as a verified reward.
                            if (baseResponse.resultState == 10000) {
                                if (adView != null) {
                                    adView.onSuccess();
                                }
                            }
                        }

                        // Errors are ignored: no toast is shown and no view callback is made.
                        @Override
                        public void onError(int protocolNumber, int errorCode, DataResult dataResult) {

                        }

                        @Override
                        public void onException(int protocol, int status, DataResult dataResult, Throwable throwable) {
                            DataListenerHelper.notifyException(this, protocol, status, dataResult, throwable);
                        }
                    }, true);
        }
    }

    @Override
    public void onAdFinished() {
        // Only an ExtendedAdViewCallback hears about the finish; a plain AdViewCallback or a null
        // view gets nothing.
        if (adView instanceof ExtendedAdViewCallback) {
            ((ExtendedAdViewCallback) adView).onViewReady();
        }
    }

    @Override
    public void onAdFailed(int errorCode, String reason) {
        if (adView != null) {
            // The view is hidden and then told onLoaded, the same call a successful load makes, so
            // onLoaded arrives whichever way the load ends.
            adView.hideView();
            adView.onLoaded();
        }
        // Error code 3 selects the no-ad message; every other code shows the generic
        // loading-failure text.
        if (errorCode == 3) {
            ToastHelper.queueShortText(ResourceUtil.getString(R.string.no_ad_message));
        } else {
            ToastHelper.queueShortText(ResourceUtil.getString(R.string.ad_loading_fail));
        }

        Logger.d("================errorCode=" + errorCode);
    }

    @Override
    public void onAdClosed() {
        Logger.d("================onAdClosed=");
    }

    @Override
    public void onAdLoaded() {
        if (AppConfig.debugLog) {
            Logger.d("===========================加载完成");
        }

        if (adView != null) {
            adView.onLoaded();
        }
    }

    @Override
    public void onAdOpened() {
        if (AppConfig.debugLog) {
            Logger.d("===========================onAdOpened");
        }
    }

    public AdmobCallbackAdapter() {
    }

    /**
     * Optional extension for views that also want the finish event.
     */
    public interface ExtendedAdViewCallback extends AdViewCallback {
        void onViewReady();
    }

    public interface AdViewCallback {
        void onSuccess();

        void hideView();

        void onLoaded();
    }
}
