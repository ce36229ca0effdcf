/*
 * Holds the list of tag entries and tells its one registered listener when the list is replaced,
 * so the layout using it can rebuild.
 */
package com.tormelin.zone.adapter.creator.widget;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Data of a TagFlowLayout: builds one view per entry. Setting new data rebuilds the layout's tags.
 */
public abstract class TagAdapter<T> {

    interface OnDataChangedListener {
        void onChanged();
    }

    private List<T> dataList;
    private OnDataChangedListener onDataChangedListener;

    public TagAdapter() {
        this(null);
    }

    public TagAdapter(List<T> list) {
        // Null becomes an empty list. A given list is kept as the same object, so changing it
        // later alters what getCount and getItem see without any notice.
        dataList = list == null ? new ArrayList<T>() : list;
    }

    public List<T> getDataList() {
        return dataList;
    }

    public void setData(List<T> list) {
        dataList = list == null ? new ArrayList<T>() : list;
        if (onDataChangedListener != null)
            onDataChangedListener.onChanged();
    }

    public int getCount() {
        return dataList.size();
    }

    public T getItem(int position) {
        return dataList.get(position);
    }

    void setOnDataChangedListener(OnDataChangedListener listener) {
        this.onDataChangedListener = listener;
    }

    public abstract View getView(FlowLayout parent, int position, T item);
}
