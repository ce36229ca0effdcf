/*
 * A generic BaseAdapter that holds a data list and a separate list of selected items. Subclasses
 * supply getView. Every method that changes data or selection then calls notifyDataSetChanged,
 * except where noted. Selection is tracked by element equality rather than by position, so
 * duplicate data items resolve to their first index. Removing data does not change the selection.
 */
package com.tormelin.zone.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import androidx.annotation.LayoutRes;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public abstract class SelectableDataAdapter<D> extends BaseAdapter {

    protected Context context;
    private List<D> datas;
    private List<D> selectItems = new ArrayList<>();

    protected String TAG;

    public SelectableDataAdapter(Context context) {
        this(context, null);
    }

    public SelectableDataAdapter(Context context, List<D> datas) {
        this.context = context;
        TAG = getClass().getName();
        if (datas == null) {
            this.datas = new ArrayList<>();
        } else {
            // The caller's list is kept rather than copied, so changes made to it later show in
            // the adapter.
            this.datas = datas;
        }
    }

    public void addDataArray(List<D> sources) {
        // A null source list adds nothing, but observers are still notified.
        if (null != datas && null != sources) {
            datas.addAll(sources);
        }
        notifyDataSetChanged();
    }

    public void addSelectItem(D item) {
        selectItems.add(item);
        notifyDataSetChanged();
    }

    public void clear() {
        datas.clear();
        notifyDataSetChanged();
    }

    public void clearSelectItem() {
        selectItems.clear();
        notifyDataSetChanged();
    }


    @Override
    public int getCount() {
        return datas.size();
    }

    public List<D> getData() {
        return datas;
    }

    public int getDataSize() {
        return datas.size();
    }

    @Override
    public D getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public int getPosition(D data) {
        return datas.indexOf(data);
    }

    public List<D> getSelectItems() {
        return selectItems;
    }

    public int getSelectedPosition() {
        // Returns -1 unless exactly one item is selected, and also when that item is no longer in
        // the data.
        if (selectItems.size() != 1) return -1;

        return datas.indexOf(selectItems.get(0));
    }

    protected View inflate(@LayoutRes int layoutId) {
        // With no parent, the inflated view is not attached, and its root layout parameters are
        // not applied.
        return LayoutInflater.from(context).inflate(layoutId, null);
    }

    protected View inflate(@LayoutRes int layoutId, ViewGroup parent) {
        // With a non-null parent, the inflated view is attached to it and the parent is returned.
        return LayoutInflater.from(context).inflate(layoutId, parent);
    }

    public boolean isSelected(D item) {
        return selectItems.indexOf(item) > -1;
    }

    public void multiSelectItem(D data) {
        // Acts as a toggle: a second call with an equal item removes it from the selection.
        if (selectItems.contains(data)) {
            this.selectItems.remove(data);
        } else {
            this.selectItems.add(data);
        }
        notifyDataSetChanged();
    }

    public void removeItem(D data) {
        if (null != datas) {
            // The selection is left unchanged, so a removed item can still appear in
            // getSelectItems.
            datas.remove(data);
        }
        notifyDataSetChanged();
    }

    public void removeSelectItem(D data) {
        // Notifies only when an item was actually removed.
        if (this.selectItems.remove(data)) {
            notifyDataSetChanged();
        }
    }

    public void setDataArray(List<D> datas) {
        // Passing back the adapter's own list only notifies, because clearing it first would empty
        // the list before the copy.
        if (datas == this.datas) {
            notifyDataSetChanged();
            return;
        }
        // Contents are copied into the existing list, so getData keeps returning the same list
        // object; null empties it.
        this.datas.clear();
        if (datas != null) {
            this.datas.addAll(datas);
        }
        notifyDataSetChanged();
    }

    public void setDataArray(D[] sources) {
        // Arrays.asList wraps the array as a fixed-size list, and the overload above copies its
        // items.
        setDataArray(Arrays.asList(sources));
    }

    public void setSelectItem(D item) {
        selectItems.clear();
        if (null != item) {
            selectItems.add(item);
        }
        notifyDataSetChanged();
    }

    public void setSelectPosition(int position) {
        // Out-of-range positions and reselecting the current single selection are ignored, with no
        // notify. With 5 items, for example, -1 and 5 do nothing.
        if (position >= 0 && position < datas.size() && getSelectedPosition() != position) {
            selectItems.clear();
            selectItems.add(datas.get(position));
            notifyDataSetChanged();
        }
    }
}
