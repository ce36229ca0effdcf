/*
 * Supplies grid cells that show an icon and an HTML-formatted label for each protocol button item.
 * The base ViewHolderAdapter gets its holders from createViewHolder and hands each item to
 * bindData.
 */
package com.tormelin.mvp.personal.adapter;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.ViewHolderAdapter;

public class BtnItemAdapter extends ViewHolderAdapter<ProtocolData.BtnItem, BtnItemAdapter.BtnViewHolder> {

    public BtnItemAdapter(Context context) {
        super(context);
    }

    @Override
    protected BtnViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new BtnViewHolder(inflate(R.layout.person_grid_item_icon_text));
    }

    public static class BtnViewHolder extends ViewHolder<ProtocolData.BtnItem> {

        TextView textView;
        ImageView iconView;

        public BtnViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.text);
            iconView = itemView.findViewById(R.id.icon);
        }

        @Override
        protected void bindData(ProtocolData.BtnItem data) {
            // The icon is fetched from imgUrl by the shared DrawablePulloverHolder puller rather
            // than set directly.
            DrawablePulloverHolder.getPuller().pullForImageView(data.imgUrl, iconView);
            // Html.fromHtml lets the server text carry simple markup such as colours or bold.
            textView.setText(Html.fromHtml(data.text));
            // The bound item is stored under style_click_wrap_data, so whoever handles clicks on
            // the cell can read the item back from the view alone.
            view.setTag(R.id.style_click_wrap_data, data);
        }
    }
}
