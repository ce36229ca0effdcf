/*
 * Binds a list of WelfareInfo items into grid cells, each showing a title and a round image loaded
 * from the item's image URL. The adapter only supplies the cell layout. Each holder looks up its
 * views once when it is created and fills them again on every bind.
 */
package com.tormelin.welfare;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.ViewHolderAdapter;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;

public class WelfareAdapter extends ViewHolderAdapter<ProtocolData.WelfareInfo, WelfareAdapter.WelfareViewHolder> {
    public WelfareAdapter(Context context) {
        super(context);
    }

    @Override
    protected WelfareViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new WelfareViewHolder(inflateView(R.layout.grid_item_welfare_item));
    }

    public static class WelfareViewHolder extends ViewHolderAdapter.ViewHolder<ProtocolData.WelfareInfo> {
        public RoundedImageView image;
        public TextView titleView;
        private View itemView;

        public WelfareViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
            // The oval shape is set once here, so every later bind reuses it.
            image.setOval(true);
            titleView = itemView.findViewById(R.id.text);
            this.itemView = itemView;
        }

        @Override
        public void bindData(ProtocolData.WelfareInfo item) {
            // A null item hides the cell with INVISIBLE rather than GONE, so the grid keeps its
            // slot. The return then leaves the title and image from the previous bind untouched.
            itemView.setVisibility(item == null ? View.INVISIBLE : View.VISIBLE);
            if (item == null) return;

            titleView.setText(item.title);
            DrawablePulloverHolder.getPuller().pullForImageView(item.imgUrl, R.drawable.default_topic_cover, image);
        }
    }
}
