/*
 * Inflates layoutRes once per row and caches the holder built by the subclass in the view's tag.
 * On every call it binds the item through bindData and then notifies the click listeners.
 * Subclasses supply only createHolder and bindData.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.zone.adapter.AdapterItem;

/**
 * Description: 已经定义好组件数据和视图的抽象对象，负责设置数据到视图
 */
public abstract class LayoutItemCreator<T extends ViewHolder, D extends AdapterItem> extends BaseItemCreator<D> {

    private LayoutItemCreator() {
        super();
    }

    public LayoutItemCreator(int layoutRes) {
        this.layoutRes = layoutRes;
    }

    @Override
    public View getView(Context context, IDrawablePullover l, D formItem, View convertView, ViewGroup parent) {
        T holder;
        // Any ViewHolder tag is cast to T, so a recycled row must have come from this same
        // creator.
        if (convertView != null && convertView.getTag() instanceof ViewHolder) {
            holder = (T) convertView.getTag();
        } else {
            // Passing parent with false gives the row the parent's layout params without attaching
            // it.
            convertView = LayoutInflater.from(context).inflate(layoutRes, parent, false);
            holder = createHolder(context, convertView);
            convertView.setTag(holder);
        }

        bindData(holder, formItem, l, context);
        // Runs on reused rows too, after binding.
        notifyListeners(convertView, formItem);

        return convertView;
    }

    /**
     * @param context
     * @param convertView
     * @return
     */
    protected abstract T createHolder(Context context, View convertView);

    /**
     * @param holder
     * @param formItem
     * @param l
     * @param context
     */
    protected abstract void bindData(T holder, D formItem, IDrawablePullover l, Context context);
}
