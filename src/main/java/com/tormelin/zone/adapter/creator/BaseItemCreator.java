/*
 * Holds the state every item creator shares: the attached list view, a key, a list of click
 * listeners, a layout resource id and a sparse map of extras. dispatchEvent stores a value under
 * an int id, and subclasses read it back with getExtra. notifyListeners passes a clicked view and
 * its model to every registered listener.
 */
package com.tormelin.zone.adapter.creator;

import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * <p>
 * 组件生成器的抽象对象，包含添加事件回调、设置数据到视图的方法
 * <p/>
 */
public abstract class BaseItemCreator<T> implements ItemCreatorContract<T> {
    protected static final boolean DEBUG = false;

    protected ListView listView;
    /*** 组件的key*/
    protected String key;
    /*** 监听器列表*/
    protected ArrayList<ItemClickListener> listeners;
    protected int lastPosition = -1;

    private SparseArray<Object> extras;

    private HashMap<String, Class<ItemClickListener>> viewClasses;
    protected int layoutRes;

    public BaseItemCreator() {
        this.listeners = new ArrayList<ItemClickListener>();
        this.extras = new SparseArray<Object>();
        this.viewClasses = new HashMap<String, Class<ItemClickListener>>();
        init();
    }

    @Override
    public void dispatchEvent(int eventName, Object extras) {
        // Keeps only the latest value for each event id, so a second dispatch with the same id
        // replaces the first.
        this.extras.put(eventName, extras);
    }

    @Override
    public void attachListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public void setListener(ItemClickListener listener) {
        // Null is ignored, but duplicates are not checked, so a listener added twice is called
        // twice for each notification.
        if (listener != null) {
            listeners.add(listener);
        }
    }

    @Override
    public Class<ItemClickListener> findListenerClass(String key) {
        return viewClasses.get(key);
    }

    @Override
    public void destroy() {

    }

    /**
     * 通知监听器
     *
     * @param v
     * @param model
     */
    protected void notifyListeners(View v, Object model) {
        // Listeners run in the order they were added.
        for (ItemClickListener listener : listeners) {
            listener.onItemClick(v, model);
        }
    }

    protected Object getExtra(int index) {
        return extras.get(index);
    }

    public void setLayoutRes(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    private void init() {

    }
}
