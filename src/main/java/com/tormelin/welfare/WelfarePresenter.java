/*
 * Drives the welfare screen: it loads the full welfare payload over protocol 3901, keeps it in
 * welfareData and hands it to the view to render. Claiming a daily task (3903), toggling the
 * daily-task carousel (3904) and refreshing the first novice block (3902) each send a request. On
 * a resultState of 10000, each one patches the matching part of that cached object in place and
 * then asks the view to redraw it. The rule and more URL openers, the toggle and the refresh all
 * return early while welfareData is null, so loadWelfare has to succeed first. Every callback that
 * touches the view first checks getView() for null.
 */
package com.tormelin.welfare;

import com.tormelin.common.ToastHelper;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.sessionmanage.UserSession;

import java.util.ArrayList;

public class WelfarePresenter extends BasePresenter<WelfareContract.View, WelfareContract.Model> implements WelfareContract.Presenter {
    /**
     * Only a successful loadWelfare in this class assigns this field. The other requests change
     * parts of this same object rather than replacing it.
     */
    public ProtocolData.Response_3901 welfareData;

    public WelfarePresenter(WelfareContract.View view) {
        super(view);
    }

    @Override
    public void openTaskLink(ProtocolData.DayTaskContent dayTaskContent) {
        // There is no null check here, so the caller must pass a task; its linkUrl goes to the
        // view unchanged.
        getView().openUrl(dayTaskContent.linkUrl);
    }

    @Override
    public void openRuleUrl() {
        if (welfareData == null) return;
        getView().openUrl(welfareData.ruleUrl);
    }

    @Override
    public void openMoreUrl() {
        if (welfareData == null) return;
        getView().openUrl(welfareData.noviceThirdInfo.categoryInfo.moreUrl);
    }

    @Override
    public WelfareContract.Model createModel() {
        // Returns an empty anonymous Model, since all data work here goes through NetDataManager
        // directly.
        return new WelfareContract.Model() {
        };
    }

    @Override
    public void claimDayTask(final ProtocolData.DayTaskContent content) {
        if (content == null) return;
        // only tasks of show type 2 can be claimed here
        if (content.showType != 2) return;

        NetDataManager netDataManager = new NetDataManager();
        NetWriter netWriter = new NetWriter();
        // The task id is the only parameter sent with protocol 3903.
        netWriter.append("TaskId", content.id);
        String url = netWriter.url(3903);
        netDataManager.submitPullIfExpired(DataSourceType.ACT, 3903, url, ProtocolData.Response_3903.class, null, null, new DataListener<ProtocolData.Response_3903>() {
            @Override
            public void onPulled(int protocolNumber, ProtocolData.Response_3903 response, DataResult dataResult) {
                if (10000 == response.resultState) {
                    // The server's errMsg is toasted in both branches, and here it comes before
                    // the view check, so the message appears even if the screen is gone.
                    ToastHelper.queueLongText(response.errMsg);
                    if (getView() == null) return;

                    ArrayList<ProtocolData.BookPushList> bookPushList = response.bookPushShelf;
                    if (bookPushList != null && bookPushList.size() > 0) {
                        // Every pushToShelf URL in the response is passed to the view in list
                        // order.
                        for (ProtocolData.BookPushList item : response.bookPushShelf) {
                            getView().openUrl(item.pushToShelf);
                        }
                    }

                    //更新本地
                    try {
                        ArrayList<ProtocolData.DayTaskContent> dayTaskList = welfareData.noviceSecondInfo.dayTaskContentInfo;
                        // The claimed task is swapped for the server's updated copy at the same
                        // index, which keeps the list order: a task at index 3 is removed and the
                        // new one is inserted at 3. If indexOf finds no equal item it returns -1,
                        // remove throws, and the catch leaves the list as it was before the whole
                        // welfare is redrawn.
                        int index = dayTaskList.indexOf(content);
                        dayTaskList.remove(index);
                        dayTaskList.add(index, response.dayTaskContent);
                    } catch (Exception ignore) {
                        ignore.printStackTrace();
                    }

                    getView().showWelfare(welfareData);
                } else {
                    ToastHelper.queueLongText(response.errMsg);
                }
            }

            @Override
            public void onError(int protocolNumber, int errorCode, DataResult dataResult) {
                // A network error only toasts the code and leaves the view and welfareData
                // unchanged.
                ToastHelper.queueLongText("errorCode:" + errorCode);
            }

            @Override
            public void onException(int protocolNumber, int errorCode, DataResult dataResult, Throwable throwable) {
                // Exceptions are forwarded to DataListenerHelper together with this listener
                // rather than handled inline.
                DataListenerHelper.notifyException(this, protocolNumber, errorCode, dataResult, throwable);
            }
        }, true);
    }

    @Override
    public void loadWelfare() {
        if (UserSession.getUser() == null) return;

        // A logged-in user is required because the user id is the request's only parameter. The
        // waiting indicator shown here is hidden in both onPulled and onError.
        getView().showWaiting();
        NetWriter netWriter = new NetWriter();
        netWriter.append("userid", UserSession.getUser().getUid().longValue());
        String url = netWriter.url(3901);
        new NetDataManager().submitPullIfExpired(DataSourceType.ACT, 3901, url, ProtocolData.Response_3901.class, null, null, new DataListener<ProtocolData.Response_3901>() {
            @Override
            public void onPulled(int protocolNumber, ProtocolData.Response_3901 response, DataResult dataResult) {
                if (getView() == null) return;
                getView().hideWaiting();
                if (10000 == response.resultState) {
                    welfareData = response;
                    getView().showWelfare(response);
                } else {
                    // Any resultState other than 10000 shows the message and finishes the view, as
                    // does a network error below, so the screen closes rather than staying open
                    // without data.
                    getView().showMessage(response.errMsg);
                    getView().finish();
                }
            }

            @Override
            public void onError(int protocolNumber, int errorCode, DataResult dataResult) {
                if (getView() == null) return;
                getView().hideWaiting();
                getView().showErrorMessage(errorCode);
                getView().finish();
            }

            @Override
            public void onException(int protocolNumber, int errorCode, DataResult dataResult, Throwable throwable) {
                DataListenerHelper.notifyException(this, protocolNumber, errorCode, dataResult, throwable);
            }
        }, true);
    }

    @Override
    public void toggleDayTaskCarousel() {
        if (welfareData == null) return;

        getView().showWaiting();
        // Protocol 3904 carries no parameters, and the new carousel state is not read from its
        // response.
        String url = new NetWriter().url(3904);
        new NetDataManager().submitPullIfExpired(DataSourceType.ACT, 3904, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onPulled(int protocolNumber, ProtocolData.BaseResponse response, DataResult dataResult) {
                if (getView() == null) return;

                getView().hideWaiting();
                // welfareData is public and could change while the request runs, so it is checked
                // again after the waiting indicator is hidden.
                if (welfareData == null) return;
                if (10000 == response.resultState) {
                    // The local flag is flipped: an open value of true becomes false, and the view
                    // is told to show the carousel closed.
                    welfareData.noviceSecondInfo.dayTaskCarouselInfo.isOpen = !welfareData.noviceSecondInfo.dayTaskCarouselInfo.isOpen;
                    getView().showDayTaskCarousel(welfareData.noviceSecondInfo.dayTaskCarouselInfo.isOpen);
                } else {
                    getView().showMessage(response.errMsg);
                }
            }

            @Override
            public void onError(int protocolNumber, int errorCode, DataResult dataResult) {
                if (getView() == null) return;
                getView().hideWaiting();
                getView().showErrorMessage(errorCode);
            }

            @Override
            public void onException(int protocolNumber, int errorCode, DataResult dataResult, Throwable throwable) {
                DataListenerHelper.notifyException(this, protocolNumber, errorCode, dataResult, throwable);
            }
        }, true);
    }

    @Override
    public void refreshNoviceFirst() {
        if (welfareData == null) return;

        getView().showWaiting();
        String url = new NetWriter().url(3902);
        new NetDataManager().submitPullIfExpired(DataSourceType.ACT, 3902, url, ProtocolData.Response_3902.class, null, null, new DataListener<ProtocolData.Response_3902>() {
            @Override
            public void onPulled(int protocolNumber, ProtocolData.Response_3902 response, DataResult dataResult) {
                if (getView() == null) return;

                getView().hideWaiting();
                if (welfareData == null) return;
                if (10000 == response.resultState) {
                    // Only these four fields of the cached noviceFirstInfo are overwritten, and
                    // only that section is redrawn instead of the whole welfare payload.
                    welfareData.noviceFirstInfo.isGet = response.isGet;
                    welfareData.noviceFirstInfo.surplusTime = response.surplusTime;
                    welfareData.noviceFirstInfo.surplusTimeStr = response.surplusTimeStr;
                    welfareData.noviceFirstInfo.surplusTitle = response.surplusTitle;
                    getView().showNoviceFirst(welfareData.noviceFirstInfo);
                } else {
                    getView().showMessage(response.errMsg);
                }
            }

            @Override
            public void onError(int protocolNumber, int errorCode, DataResult dataResult) {
                if (getView() == null) return;
                getView().hideWaiting();
                getView().showErrorMessage(errorCode);
            }

            @Override
            public void onException(int protocolNumber, int errorCode, DataResult dataResult, Throwable throwable) {
                DataListenerHelper.notifyException(this, protocolNumber, errorCode, dataResult, throwable);
            }
        }, true);
    }
}
