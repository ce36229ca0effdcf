/*
 * Draws a row of small bars, one per data item, whose highlight follows the adapter's selection.
 * Each view is a plain View created in code, at least 14dp by 3dp, with a selector background.
 * onBindViewHolder sets its selected state from isSelected, so the host must call
 * notifyDataSetChanged after changing the selection for the bars to update.
 */
package com.tormelin.pay.shop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.tormelin.mainutil.AppUtils;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public abstract class PageIndicatorAdapter<D> extends AbsRecycleViewAdapter<D, PageIndicatorAdapter<D>.ViewHolder> {

    public PageIndicatorAdapter(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, D item, int position, int dataPosition) {
        super.onBindViewHolder(viewHolder, item, position, dataPosition);

        // The selected state switches the selector between the two shapes built in ViewHolder.
        viewHolder.itemView.setSelected(isSelected(item));
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Created in code with no layout file; the minimum size determines how big each bar is.
        View itemView = new View(parent.getContext());
        itemView.setMinimumWidth(AppUtils.getFrameDpInt(14));
        itemView.setMinimumHeight(AppUtils.getFrameDpInt(3));
        return new ViewHolder(itemView);
    }

    /**
     * Inner class so it shares the adapter's type D; each holder builds its own selector drawable
     * once.
     */
    public class ViewHolder extends AbsRecycleViewHolder<D> {

        public ViewHolder(View itemView) {
            super(itemView);

            // The selected and unselected shapes are built the same way and differ only in colour.
            GradientDrawable selectDrawable = DrawableFactory.createRoundRect(
                    itemView.getContext(),
                    Color.parseColor("#6672cc"),
                    0
            );

            GradientDrawable unselectDrawable = DrawableFactory.createRoundRect(
                    itemView.getContext(),
                    Color.parseColor("#dedede"),
                    0
            );

            ViewCompat.setBackground(
                    itemView,
                    DrawableFactory.createSelectedSelector(
                            unselectDrawable,
                            selectDrawable
                    )
            );
        }

        @Override
        public void bindData(D item, int position) {

        }
    }
}
