/*
 * Operations a presenter calls on its screen: toasts, actions, the waiting indicator, error codes
 * and a Context.
 */
package com.tormelin.mvp;

import android.content.Context;

import androidx.annotation.StringRes;

public interface MvpView {

    /**
     * 显示toast
     * @param res
     */
    void showToastRes(@StringRes int res);

    void showMessage(String msg);

    void executeAction(String action);

    void showDefaultWaiting();

    void showErrorMessage(int message);

    void hideWaiting();

    Context getContext();
}
