/*
 * Shows the lottery prizes in a grid cell each. A cell shows its prize image and is selected when
 * the owning adapter reports that item as selected. Each holder keeps a reference back to its
 * adapter so it can ask about selection at bind time.
 */
package com.tormelin.sign;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.ViewHolderAdapter;

public class LotteryAdapter extends ViewHolderAdapter<ProtocolData.Response_40048_Items, LotteryAdapter.LotteryViewHolder> {

    public LotteryAdapter(Context context) {
        super(context);
    }

    @Override
    protected LotteryViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new LotteryViewHolder(inflate(R.layout.grid_item_lottery), this);
    }

    public static class LotteryViewHolder extends ViewHolder<ProtocolData.Response_40048_Items> {
        ImageView itemImage;
        /**
         * Needed because selection is tracked by the adapter, not by the item or the holder.
         */
        private final LotteryAdapter adapter;

        public LotteryViewHolder(View convertView, LotteryAdapter adapter) {
            super(convertView);
            this.adapter = adapter;
            itemImage = (ImageView) convertView.findViewById(R.id.item);
        }

        @Override
        protected void bindData(ProtocolData.Response_40048_Items data) {
            // Selection is re-applied on every bind, so recycled cells never keep a highlight from
            // another prize.
            boolean selected = adapter.isSelected(data);
            itemImage.setSelected(selected);

            DrawablePulloverHolder.getPuller().pullForImageView(data.imgSrc, itemImage);
        }
    }
}
