/*
 * Renders a single-text row from the common_item_empty layout, where the holder's text view shows
 * the unsupported_type string followed by the item's string form. A per-holder bound item skips
 * redundant rebinding.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.zone.adapter.AdapterItem;

public class EmptyCreator extends LayoutItemCreator<EmptyCreator.EmptyViewHolder, AdapterItem> {

    private static final String TAG = "EmptyCreator";

    private AdapterItem boundItem;

    public EmptyCreator() {
        super(R.layout.common_item_empty);
    }

    @Override
    protected EmptyViewHolder createHolder(Context context, View parent) {
        EmptyViewHolder holder = new EmptyViewHolder();
        holder.text = (TextView) parent.findViewById(R.id.tv);
        return holder;
    }

    @Override
    protected void bindData(EmptyViewHolder holder, AdapterItem item, IDrawablePullover drawablePullover, Context context) {
        // Skips rebinding when the same item instance is already bound to this holder.
        if(holder.boundItem == item) return;
        holder.boundItem = item;
        // String concatenation appends the item's toString. A null item never reaches here on a
        // fresh holder, because it equals the initial null boundItem and returns early.
        holder.text.setText(context.getString(R.string.unsupport_type)+item);
    }

    public static class EmptyViewHolder implements ViewHolder {
        public TextView text;
        AdapterItem boundItem;
    }
}
