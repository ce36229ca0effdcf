/*
 * Base activity that creates a presenter and drives its lifecycle: the presenter is built in
 * onCreate, told when the content view is set, and released in onDestroy. Requests from the
 * presenter become toasts through ToastHelper, a waiting dialog, or an action passed to the
 * handler registered in ActivityHandlerHolder.
 */
package com.tormelin.mvp;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.tormelin.ui.util.ActivityHandlerHolder;
import com.tormelin.common.ToastHelper;
import com.tormelin.frame.activity.BaseActivity;

/**
 * 类描述：实现MVP构建的基础类
 **/
public abstract class BaseMvp2Activity<P extends Presenter> extends BaseActivity implements MvpView {

    P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // createPresenter must not return null, because the next line and onContentChanged call
        // into it.
        this.presenter = createPresenter();
        presenter.onCreate(savedInstanceState);
    }


    protected abstract P createPresenter();

    @Override
    protected void onDestroy() {
        if (presenter != null) {
            presenter.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    public void onContentChanged() {
        // Setting the content view before super.onCreate would reach this with no presenter yet,
        // so subclasses should call setContentView after it.
        super.onContentChanged();
        // 通视图View 初始化完成后 回调抽象Presenter以便开放初始化接口
        presenter.onViewReady();
    }

    @Override
    public void showToastRes(@StringRes int res) {
        ToastHelper.queueShortRes(res);
    }

    @Override
    public void showMessage(String msg) {
        ToastHelper.queueShortText(msg);
    }

    @Override
    public void executeAction(String action) {
        // With no handler registered, the action is ignored.
        if (ActivityHandlerHolder.getListener() != null) {
            ActivityHandlerHolder.getListener().handle(this, action);
        }
    }


    @Override
    public void showDefaultWaiting() {
        // 动态弹框
        showWaiting(0);
    }

    @Override
    public void showErrorMessage(int message) {
        // The code is shown as text, e.g. 404 becomes "errorCode:404".
        ToastHelper.queueShortText("errorCode:" + message);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public P getPresenter() {
        return presenter;
    }
}
