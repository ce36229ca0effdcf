/*
 * Adapts data callbacks to an optional MvpView: each callback path hides the waiting indicator
 * when a view is set. A response whose resultState is 10000 goes to the onSuccess hook. Other
 * responses and error codes are shown as messages.
 */
package com.tormelin.common.data;

import com.tormelin.mvp.MvpView;
import com.tormelin.netprotocol.BaseNdData;

public class BaseDataListener<T extends BaseNdData> implements DataListener<T> {
    /**
     * May be null, in which case every view call is skipped and only onSuccess still runs.
     */
    private MvpView waitingView;

    @Override
    public final void onPulled(int protocolNumber, T data, DataResult result) {
        if (waitingView != null) {
            waitingView.hideWaiting();
        }
        if (data == null) {
            // A null response ends here after the indicator is hidden, so onSuccess is not called.
            return;
        }
        if (data.resultState == 10000) {
            onSuccess(data);
        } else {
            if (waitingView != null) {
                waitingView.showMessage(data.errMsg);
            }
        }
    }

    @Override
    public final void onError(int protocolNumber, int errorCode, DataResult result) {
        if (waitingView != null) {
            waitingView.hideWaiting();
            waitingView.showErrorMessage(errorCode);
        }
    }

    @Override
    public void onException(int protocolNumber, int errorCode, DataResult dataResult, Throwable e) {
        DataListenerHelper.notifyException(this, protocolNumber, errorCode, dataResult, e);
    }

    public BaseDataListener(MvpView waitingView) {
        this.waitingView = waitingView;
    }

    /**
     * Does nothing by default; subclasses override it to use successful data.
     */
    protected void onSuccess(T data) {
    }
}
