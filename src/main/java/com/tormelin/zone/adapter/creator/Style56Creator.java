/*
 * Binds a row of two cells from the first two children of a FormChildItem, each cast to
 * PortalItem_Style56. Each cell is a Style56ItemView wrapping its own sub-view, and the right one
 * is found by the style56_tight id. A missing child hides its cell, and clicks are attached only
 * to present cells, with the child's url as label.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;

public class Style56Creator extends LayoutItemCreator<Style56Creator.Style56ViewHolder, FormChildItem> {
    

    public Style56Creator() {
        super(R.layout.style56_item_layout);
    }

    @Override
    protected Style56ViewHolder createHolder(Context context, View parent) {
        Style56ViewHolder holder = new Style56ViewHolder();
        holder.left = new Style56ItemView();
        holder.left.bindViews(parent.findViewById(R.id.style56_left));
        holder.right = new Style56ItemView();
        holder.right.bindViews(parent.findViewById(R.id.style56_tight));
        return holder;
    }

    /**
     * Creator-level copy of the last item bound by any holder.
     */
    private FormChildItem boundItem;
    @Override
    protected void bindData(Style56ViewHolder holder, FormChildItem item, IDrawablePullover drawablePullover,
                        Context context) {
        if(holder == null){
            return;
        }
        // Skips rebinding when this item instance is already bound to this holder.
        if (holder.boundItem == item) {
            return;
        }
        holder.boundItem = item;
        boundItem = item;

        // Missing positions stay null, so with one child only the left cell shows, and children
        // after the second are ignored.
        ProtocolData.PortalItem_Style56 left = null, tight = null;

        if (boundItem.children.size() > 0) {
            left = (ProtocolData.PortalItem_Style56) boundItem.children.get(0);
        }

        if (boundItem.children.size() > 1) {
            tight = (ProtocolData.PortalItem_Style56) boundItem.children.get(1);
        }

        holder.left.bind(left);
        if (left != null) {
            StyleClickBinder.bindItemClickWithLabel(holder.left.itemView, boundItem, left, left.url);
        }
        holder.right.bind(tight);
        if (tight != null) {
            StyleClickBinder.bindItemClickWithLabel(holder.right.itemView, boundItem, tight, tight.url);
        }
    }

    /**
     * boundItem is compared by reference in bindData to skip rebinding the same instance.
     */
    class Style56ViewHolder implements ViewHolder {
        public Style56ItemView left;
        public Style56ItemView right;
        FormChildItem boundItem;
    }

    /**
     * Wraps one cell's views; bindViews must be called before bind, which dereferences itemView.
     */
    class Style56ItemView {
        public ImageView image;
        public TextView title;
        public TextView subTitle;
        View itemView;

        public void bindViews(View itemView) {
            image = (ImageView) itemView.findViewById(R.id.image);
            title = (TextView) itemView.findViewById(R.id.tv_title);
            subTitle = (TextView) itemView.findViewById(R.id.tv_sub_title);
            this.itemView = itemView;
        }

        public void bind(ProtocolData.PortalItem_Style56 item) {
            // INVISIBLE rather than GONE keeps the empty cell's space in the layout. The early
            // return leaves its old image and texts in place but hidden.
            itemView.setVisibility(item == null ? View.INVISIBLE : View.VISIBLE);
            if (item == null) {
                return;
            }
            // Images go through the shared DrawablePulloverHolder puller, not the drawablePullover
            // passed to bindData.
            DrawablePulloverHolder.getPuller().pullForImageView(item.icon, image);
            title.setText(item.title);
            subTitle.setText(item.subTitle);
        }
    }
}
