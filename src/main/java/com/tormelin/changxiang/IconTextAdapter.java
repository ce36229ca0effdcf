/*
 * Binds icon-and-text grid items to cells inflated from grid_item_icon_text. The adapter makes one
 * holder per cell, and the holder looks up the icon and text views once. Each bind loads the
 * item's icon URL into the image view through the shared puller and shows its text after
 * ContentFormatter formatting.
 */
package com.tormelin.changxiang;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.ViewHolderAdapter;

public class IconTextAdapter extends ViewHolderAdapter<ProtocolData.IconTextItem, IconTextAdapter.IconTextViewHolder> {

    public IconTextAdapter(Context context) {
        super(context);
    }

    @Override
    protected IconTextViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new IconTextViewHolder(inflate(R.layout.grid_item_icon_text));
    }

    public static class IconTextViewHolder extends ViewHolderAdapter.ViewHolder<ProtocolData.IconTextItem> {

        ImageView iconView;
        TextView titleView;

        public IconTextViewHolder(View convertView) {
            super(convertView);

            // View lookups happen once here, so rebinding a recycled cell only swaps the image and
            // the text.
            titleView = convertView.findViewById(R.id.text);
            iconView = convertView.findViewById(R.id.icon);
        }

        @Override
        protected void bindData(ProtocolData.IconTextItem data) {
            DrawablePulloverHolder.getPuller().pullForImageView(data.iconUrl, iconView);
            titleView.setText(ContentFormatter.format(data.text));
        }
    }
}
