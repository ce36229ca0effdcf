/*
 * Base list adapter for ItemWrapper rows that reuses row views through a holder kept in each
 * view's tag. A subclass's createHolder supplies the holder, whose createView builds the row once
 * and whose bind fills it for each position.
 */
package com.tormelin.realvoice;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.zone.adapter.SelectableDataAdapter;

public abstract class VoiceItemAdapter<T> extends SelectableDataAdapter<ItemWrapper<T>> {

    public VoiceItemAdapter(Context acticity) {
        super(acticity);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder<T> holder;
        if (convertView == null) {
            holder = createHolder();
            view = holder.createView();
            view.setTag(holder);
        } else {
            view = convertView;
            // A recycled view is assumed to carry the holder this adapter placed in its tag.
            holder = (ViewHolder) view.getTag();
        }

        // bind runs for new and recycled rows alike, so a recycled row shows the item at this
        // position.
        holder.bind(getItem(position));

        return view;
    }

    protected abstract ViewHolder<T> createHolder();

    protected abstract class ViewHolder<T> {
        public abstract View createView();

        public abstract void bind(ItemWrapper<T> item);
    }

    public void setItemClickListener(View.OnClickListener listener) {
    }
}
