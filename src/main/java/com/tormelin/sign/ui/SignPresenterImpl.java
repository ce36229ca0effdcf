/*
 * Drives the sign-in screen. Each public action builds a request URL with NetWriter and pulls it
 * through a new NetDataManager. A resultState of 10000 pushes the response to the SignView; any
 * other value shows the server's errMsg or an error code. The last sign response is cached in
 * signData and shared between calls: refreshSignInfo replaces it, loadSignInfo merges into it, and
 * a task reward claim edits it in place before re-rendering. Both video-reward paths end in
 * refreshSignInfo. onCreate starts the address load whose result exchangeShopItem later hands to
 * the view.
 */
package com.tormelin.sign.ui;

import android.os.Bundle;

import com.tormelin.analytics.ReportSender;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.integral.address.AddressInfo;
import com.tormelin.integral.exchange.ExchangeRepository;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.NdDataHelper;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

/**
 * Keeps no state in its model; createModel returns an empty SignModel, and all data lives in the
 * two fields below.
 */
public class SignPresenterImpl extends BasePresenter<SignView, SignModel> implements SignPresenter {

    /**
     * Latest sign response, null until loadSignInfo or refreshSignInfo succeeds. onTaskClick and
     * updateSignView read it directly, so they depend on one of those loads having completed.
     */
    private ProtocolData.Response_3503 signData;

    /**
     * Address passed to the exchange dialog; it stays null until loadExchangeAddress succeeds.
     */
    private AddressInfo exchangeAddress;

    public SignPresenterImpl(SignView view) {
        super(view);
    }

    /**
     * Re-renders the result view from the cached signData rather than from a fresh response, after
     * that cache has been edited locally.
     */
    private void updateSignView() {
        getView().showSignResult(signData);
    }

    @Override
    public void reportWatchVideo() {
        // Reports the stop-watching event; on success refreshSignInfo reloads the sign data and
        // re-renders the result view.
        ReportSender.report("stopwatchvideo", "", "task", "2", new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onPulled(int requestId, ProtocolData.BaseResponse data, DataResult dataResult) {
                getView().hideWaiting();

                // 10000 is the success value of resultState in every handler here; other values
                // carry a server message in errMsg.
                if (10000 == data.resultState) {
                    refreshSignInfo();
                } else {
                    getView().showMessage(data.errMsg);
                }
            }

            @Override
            public void onError(int requestId, int errCode, DataResult dataResult) {
                getView().hideWaiting();
                getView().showErrorMessage(errCode);
            }

            @Override
            public void onException(int requestId, int errCode, DataResult dataResult, Throwable throwable) {
                // Exceptions are forwarded to the shared helper together with this listener
                // instead of being handled inline.
                DataListenerHelper.notifyException(this, requestId, errCode, dataResult, throwable);
            }
        });
    }

    @Override
    public void loadSignInfo() {
        // A new manager and writer are created for each request; nothing is reused between calls.
        NetDataManager manager = new NetDataManager();

        NetWriter writer = new NetWriter();
        String url = writer.url(3503);

        // Pulls request 3503. On success it either keeps the first response or merges later ones
        // into it; non-success results and errors show no message on this path.
        manager.submitPullIfExpired(DataSourceType.ACT, 3503, url, ProtocolData.Response_3503.class, null, null, new DataListener<ProtocolData.Response_3503>() {
            @Override
            public void onPulled(int requestId, ProtocolData.Response_3503 data, DataResult dataResult) {
                if (10000 == data.resultState) {

                    // Keep the existing data object and merge the refreshed points and task lists into it
                    if (signData != null) {
                        // Fields not copied here, such as signInfo and admobInfos, keep the values
                        // from the first load.
                        signData.myJiFen = data.myJiFen;
                        // clear followed by addAll keeps the same list instances, so any holder of
                        // those lists sees the new items.
                        signData.baseTaskItems.clear();
                        signData.baseTaskItems.addAll(data.baseTaskItems);
                        signData.taskItems.clear();
                        signData.taskItems.addAll(data.taskItems);

                        // The last sign time is stored on this merge path only while NdDataHelper
                        // reports that a sign-in is still needed and the response includes
                        // signInfo.
                        if (NdDataHelper.needSignIn() &&
                                data.signInfo != null) {
                            NdDataHelper.setLastSignTime(System.currentTimeMillis());
                        }
                    } else {
                        // The first successful load keeps the response object itself as the cache.
                        signData = data;
                    }
                    // In both branches the view receives the freshly pulled object, not the merged
                    // signData.
                    getView().showSignInfo(data);
                }
            }

            @Override
            public void onError(int requestId, int errCode, DataResult dataResult) {

            }

            @Override
            public void onException(int requestId, int errCode, DataResult dataResult, Throwable throwable) {
                DataListenerHelper.notifyException(this, requestId, errCode, dataResult, throwable);
            }
        }, true);
    }

    @Override
    public void loadSignGifts() {
        // Shows a waiting indicator that the onPulled and onError handlers below hide again.
        getView().showDefaultWaiting();

        NetDataManager manager = new NetDataManager();

        NetWriter writer = new NetWriter();
        String url = writer.url(40048);

        manager.submitPullIfExpired(DataSourceType.ACT, 40048, url, ProtocolData.Response_40048.class, null, null, new DataListener<ProtocolData.Response_40048>() {
            @Override
            public void onPulled(int requestId, ProtocolData.Response_40048 data, DataResult dataResult) {
                getView().hideWaiting();

                if (10000 == data.resultState) {
                    getView().showSignGifts(data);
                } else {
                    getView().showMessage(data.errMsg);
                }
            }

            @Override
            public void onError(int requestId, int errCode, DataResult dataResult) {
                getView().hideWaiting();
                getView().showErrorMessage(errCode);
            }

            @Override
            public void onException(int requestId, int errCode, DataResult dataResult, Throwable throwable) {
                DataListenerHelper.notifyException(this, requestId, errCode, dataResult, throwable);
            }
        }, true);

    }

    @Override
    public void claimVideoReward() {
        NetDataManager manager = new NetDataManager();

        NetWriter writer = new NetWriter();
        // action 12 is appended before url() so that it is part of the 3509 request.
        writer.append("action", 12);
        String url = writer.url(3509);

        manager.submitPullIfExpired(DataSourceType.ACT, 3509, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onPulled(int requestId, ProtocolData.BaseResponse data, DataResult dataResult) {
                getView().hideWaiting();

                // On success the server's message is shown and then the sign data is refreshed; on
                // failure only the message is shown.
                if (10000 == data.resultState) {
                    getView().showMessage(data.errMsg);
                    refreshSignInfo();
                } else {
                    getView().showMessage(data.errMsg);
                }
            }

            @Override
            public void onError(int requestId, int errCode, DataResult dataResult) {
                getView().showErrorMessage(errCode);
            }

            @Override
            public void onException(int requestId, int errCode, DataResult dataResult, Throwable throwable) {
                DataListenerHelper.notifyException(this, requestId, errCode, dataResult, throwable);
            }
        }, true);
    }

    @Override
    public SignModel createModel() {
        // Anonymous empty SignModel; the presenter keeps its state in its own fields.
        return new SignModel() {
        };
    }

    @Override
    public void refreshSignInfo() {
        // Unlike loadSignInfo, this replaces signData with the new response outright and reports
        // through showSignResult.
        NetDataManager manager = new NetDataManager();

        NetWriter writer = new NetWriter();
        String url = writer.url(3503);

        manager.submitPullIfExpired(DataSourceType.ACT, 3503, url, ProtocolData.Response_3503.class, null, null, new DataListener<ProtocolData.Response_3503>() {
            @Override
            public void onPulled(int requestId, ProtocolData.Response_3503 data, DataResult dataResult) {
                if (10000 == data.resultState) {
                    signData = data;

                    // The last sign time is recorded whenever the response carries signInfo,
                    // without the needSignIn check that loadSignInfo applies.
                    if (data.signInfo != null) {
                        NdDataHelper.setLastSignTime(System.currentTimeMillis());
                    }

                    getView().showSignResult(data);
                } else {
                    getView().showMessage(data.errMsg);
                }
            }

            @Override
            public void onError(int requestId, int errCode, DataResult dataResult) {
                getView().showErrorMessage(errCode);
            }

            @Override
            public void onException(int requestId, int errCode, DataResult dataResult, Throwable throwable) {
                DataListenerHelper.notifyException(this, requestId, errCode, dataResult, throwable);
            }
        }, true);
    }

    @Override
    public void onTaskClick(ProtocolData.JiFenTaskItem taskItem) {
        // Tasks whose reward was already taken are ignored. The flag is set locally after a
        // successful claim, so repeated clicks stop here.
        if (taskItem.hasGetReward) {
            return;
        }

        // A finished task claims its reward through request 3505 with the task's id; an unfinished
        // one opens its link instead.
        if (taskItem.hasFinished) {

            getView().showDefaultWaiting();

            NetDataManager netDataManager = new NetDataManager();

            NetWriter netWriter = new NetWriter();
            netWriter.append("taskId", taskItem.id);

            String url = netWriter.url(3505);

            netDataManager.submitPullIfExpired(DataSourceType.ACT, 3505, url, ProtocolData.Response_3505.class, null, null, new DataListener<ProtocolData.Response_3505>() {
                @Override
                public void onPulled(int requestId, ProtocolData.Response_3505 data, DataResult dataResult) {

                    getView().hideWaiting();

                    if (10000 == data.resultState) {
                        // Points are added locally rather than by reloading the sign data. For
                        // example, myJiFen 120 plus jiFen 30 gives 150.
                        signData.myJiFen += data.jiFen;
                        // signInfo is cleared before re-rendering, so the result view receives the
                        // updated points with no sign details.
                        signData.signInfo = null;

                        // Marks the passed item as rewarded, so the check at the top returns early
                        // on its next click.
                        taskItem.hasGetReward = true;

                        updateSignView();
                        getView().showMessage(data.errMsg);
                    } else {
                        getView().showMessage(data.errMsg);
                    }
                }

                @Override
                public void onError(int requestId, int errCode, DataResult dataResult) {
                    getView().hideWaiting();
                    getView().showErrorMessage(errCode);
                }

                @Override
                public void onException(int requestId, int errCode, DataResult dataResult, Throwable throwable) {
                    DataListenerHelper.notifyException(this, requestId, errCode, dataResult, throwable);
                }
            }, true);


        } else {
            // Records which task was clicked, using its id as the reported value.
            ReportSender.report("ClickDayTask", "点击每日任务去完成", null, String.valueOf(taskItem.id));

            // Nothing is opened when the task has no link; otherwise the link is handed to the
            // view as an Nd action string.
            if (!StringUtil.isEmpty(taskItem.link)) {

                getView().executeNdAction(taskItem.link);

            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Starts the address load at creation; exchangeShopItem uses whatever address has been
        // stored by then.
        loadExchangeAddress();
    }

    @Override
    public void onViewReady() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void exchangeShopItem(ProtocolData.JiFenShopItem shopItem) {
        // Passes the cached address, which is still null if the load has not finished or has
        // failed.
        getView().showExchangeDialog(shopItem, exchangeAddress);
    }

    @Override
    public void loadExchangeAddress() {
        // Load failures are ignored, so exchangeAddress keeps its previous value.
        new ExchangeRepository().loadAddress(new ExchangeRepository.AddressLoadListener() {
            @Override
            public void onAddressLoaded(AddressInfo addressInfo) {
                exchangeAddress = addressInfo;
            }

            @Override
            public void onError(String errMsg) {
                // ignore
            }
        });
    }
}
