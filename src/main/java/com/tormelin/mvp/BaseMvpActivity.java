/*
 * Same presenter wiring as BaseMvp2Activity but on a different BaseActivity. The presenter is
 * created in onCreate, notified when the content view is set, and released in onDestroy, while
 * actions go to executeNdAction.
 */
package com.tormelin.mvp;

import android.content.Context;
import android.os.Bundle;

import androidx.annotation.StringRes;

import com.tormelin.BaseActivity;
import com.tormelin.common.ToastHelper;

/**
 * 类描述：实现MVP构建的基础类
 **/
public abstract class BaseMvpActivity<P extends Presenter> extends BaseActivity implements MvpView {

    P presenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.presenter = createPresenter();
        // createPresenter must not return null; this line and onContentChanged dereference it.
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
        // Subclasses should set the content view only after super.onCreate, or this runs before a
        // presenter exists.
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
        executeNdAction(action);
    }


    @Override
    public void showDefaultWaiting() {
        // 动态弹框
        showWaiting(0);
    }

    @Override
    public Context getContext() {
        return this;
    }

    public P getPresenter() {
        return presenter;
    }
}
