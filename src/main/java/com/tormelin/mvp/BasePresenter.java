/*
 * Base presenter that holds its view and a model, and also keeps the view as an Activity when it
 * is one.
 */
package com.tormelin.mvp;

import android.app.Activity;
import android.os.Bundle;

/**
 * 类描述：抽象的Presenter 提供了MV之间的通信
 **/
public abstract class BasePresenter<V extends MvpView, M extends Model> implements Presenter {

    private V view;

    private M model;

    protected Activity activity;

    public BasePresenter(V view){
        this.view = view;

        if (view instanceof Activity){
            this.activity = (Activity)view;
        }

        // Runs inside this constructor, before subclass fields are initialised, so createModel
        // must not rely on them.
        this.model = createModel();
    }

    @Override
    public void onViewReady() {
        // do nothing
    }


    @Override
    public void onCreate(Bundle state){}

    @Override
    public void onDestroy(){
        // After this, getView returns null, so later callbacks must check it.
        if (view != null){
            view = null;
        }
    }

    public abstract M createModel();


    protected M getModel() {
        return model;
    }


    protected V getView() {
        return view;
    }
}
