/*
 * Loads the VIP task data with request 33002 and sends book receive requests with request 33003
 * for the task screen. Loading starts in the constructor and shows a waiting state. A response
 * with resultState 10000 is kept in taskData and handed to showTaskData; any other result shows
 * errMsg. receiveBook needs taskData for its cfgId, and after a successful receive it reloads the
 * task data and asks the view to run a shelf action for the book. Callbacks return early when the
 * view is gone.
 */
package com.tormelin.changxiang;

import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.mvp.BasePresenter;
import com.tormelin.mvp.EmptyModel;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.zone.ndaction.PushToShelfNdAction;

public class TaskPresenterImpl extends BasePresenter<TaskView, EmptyModel> implements TaskPresenter {
    /**
     * Holds the last successful 33002 response. It stays null until the first load succeeds, and
     * while it is null receiveBook does nothing.
     */
    private ProtocolData.Response_33002 taskData;

    private void pushBookToShelf(ProtocolData.Response_33002_Book book) {
        // The shelf URL is built from the book id as text, the book name and its online reading
        // URL, and the view runs it as an action.
        String url = PushToShelfNdAction.buildShelfUrl(String.valueOf(book.bookId), book.bookName, book.readOnlineUrl);
        if(getView()!= null) {
            getView().executeAction(url);
        }
    }

    private void loadTaskData() {
        getView().showDefaultWaiting();
        NetDataManager dataManager = new NetDataManager();
        NetWriter netWriter = new NetWriter();
        String url = netWriter.url(33002);
        dataManager.submitPullIfExpired(DataSourceType.ACT, 33002, url, ProtocolData.Response_33002.class, null, null, new DataListener<ProtocolData.Response_33002>() {
            @Override
            public void onPulled(int type, ProtocolData.Response_33002 response, DataResult dataResult) {
                // The view may be detached by the time the response arrives; in that case the
                // result is dropped.
                if (getView() == null) {
                    return;
                }
                getView().hideWaiting();
                if (10000 == response.resultState) {
                    taskData = response;
                    getView().showTaskData(response);
                } else {
                    getView().showMessage(response.errMsg);
                }
            }

            @Override
            public void onError(int type, int responseCode, DataResult dataResult) {
                if (getView() == null) {
                    return;
                }
                getView().hideWaiting();
                getView().showErrorMessage(responseCode);
            }

            @Override
            public void onException(int type, int responseCode, DataResult dataResult, Throwable e) {
                // Exceptions are passed to DataListenerHelper together with this listener.
                DataListenerHelper.notifyException(this, type, responseCode, dataResult, e);
            }
        }, true);
    }

    @Override
    public void receiveBook(ProtocolData.Response_33002_Book book) {
        if (taskData == null) {
            return;
        }
        NetWriter netWriter = new NetWriter();
        // CfgId comes from the loaded task data and BookId comes from the clicked book.
        netWriter.append("CfgId", taskData.cfgId);
        netWriter.append("BookId", book.bookId);
        String url = netWriter.url(33003);

        NetDataManager dataManager = new NetDataManager();
        dataManager.submitPullIfExpired(DataSourceType.ACT, 33003, url, ProtocolData.BaseResponse.class, null, null, new DataListener<ProtocolData.BaseResponse>() {
            @Override
            public void onPulled(int type, ProtocolData.BaseResponse response, DataResult dataResult) {
                if (getView() == null) {
                    return;
                }
                getView().hideWaiting();
                // On success the task data is reloaded so the view gets fresh book states, and
                // then the book is sent to the shelf.
                if (10000 == response.resultState) {
                    // 更新任务数据
                    loadTaskData();
                    // 推送到我的书架
                    pushBookToShelf(book);
                } else {
                    getView().showMessage(response.errMsg);
                }
            }

            @Override
            public void onError(int type, int responseCode, DataResult dataResult) {
                if (getView() == null) {
                    return;
                }
                getView().hideWaiting();
                getView().showErrorMessage(responseCode);
            }

            @Override
            public void onException(int type, int responseCode, DataResult dataResult, Throwable e) {
                DataListenerHelper.notifyException(this, type, responseCode, dataResult, e);
            }
        }, true);
    }

    public TaskPresenterImpl(TaskView view) {
        super(view);
        // Loading starts here, so the view must be ready for showDefaultWaiting when the presenter
        // is constructed.
        loadTaskData();
    }

    @Override
    public EmptyModel createModel() {
        return null;
    }
}
