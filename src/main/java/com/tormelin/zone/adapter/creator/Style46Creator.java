/*
 * Builds one portal list row from the item_form_style46 layout. createHolder looks up two images
 * and two text views once for each inflated view and keeps the root. bindData fills them from the
 * first child of the section and makes the whole row clickable.
 */
package com.tormelin.zone.adapter.creator;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.view.BookCoverLayout;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.FormChildItem;
import com.tormelin.zone.adapter.StyleClickBinder;

public class Style46Creator extends LayoutItemCreator<Style46Creator.Style46Holder, FormChildItem> {
    public Style46Creator() {
        super(R.layout.item_form_style46);
    }

    @Override
    protected Style46Holder createHolder(Context context, View view) {
        Style46Holder holder = new Style46Holder();
        holder.rightImage = (ImageView) view.findViewById(R.id.rightImage);
        holder.leftImage = (ImageView) view.findViewById(R.id.leftImage);
        holder.titleView = (TextView) view.findViewById(R.id.title);
        holder.messageView = (TextView) view.findViewById(R.id.message);
        holder.root = view;
        return holder;
    }

    @Override
    protected void bindData(Style46Holder holder, FormChildItem section, IDrawablePullover puller, Context context) {
        // Only the first child is read, and it must be a PortalItem_Style46, otherwise the cast
        // fails.
        ProtocolData.PortalItem_Style46 itemStyle46 = (ProtocolData.PortalItem_Style46) section.children.get(0);
        puller.pullForImageView(itemStyle46.leftImg, holder.leftImage);
        // Only the right image gets the small book cover resource as its placeholder; the left
        // image is pulled with none.
        puller.pullForImageView(itemStyle46.rightImg, BookCoverLayout.CoverStyle.getCoverResId(BookCoverLayout.CoverStyle.SMALL), holder.rightImage);
        holder.titleView.setText(itemStyle46.title);
        holder.messageView.setText(itemStyle46.subTitle);
        // The click is bound to the root view, so tapping anywhere on the row triggers the item's
        // action.
        StyleClickBinder.bindItemClick(holder.root, section, itemStyle46);
    }

    public class Style46Holder implements ViewHolder {
        ImageView leftImage;
        ImageView rightImage;
        TextView titleView;
        TextView messageView;
        public View root;
    }
}
