/*
 * Binds navigation entries to the rows of a recycler list. Each row shows an icon loaded from a
 * URL, a title and a red dot, over a background that turns light blue while pressed. Rows are
 * created from one layout and filled by the holder's bindData.
 */
package com.tormelin.mvp.personal2;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class MenuAdapter extends AbsRecycleViewAdapter<ProtocolData.Response_1204_Navigation, MenuAdapter.ViewHolder> {

    public MenuAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(inflateView(R.layout.act_personal2_menu_item2_layout));
    }

    public static class ViewHolder extends AbsRecycleViewHolder<ProtocolData.Response_1204_Navigation> {
        private ImageView iconView;
        private TextView titleView;
        private ImageView redPointView;
        /**
         * Image loader taken once per holder and reused for every bind of that row.
         */
        private IDrawablePullover imageLoader;

        public ViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            iconView = itemView.findViewById(R.id.icon);
            redPointView = itemView.findViewById(R.id.red_point);
            imageLoader = DrawablePulloverHolder.getPuller();
            Context context = itemView.getContext();
            // The normal state is transparent and the pressed state light blue, both with zero
            // corner radius, so the row reacts to touch without a visible frame.
            ViewCompat.setBackground(itemView, DrawableFactory.createPressedSelector(
                    DrawableFactory.createRoundRect(context, Color.TRANSPARENT, 0),
                    DrawableFactory.createRoundRect(context, Color.parseColor("#eaeeff"), 0)
            ));
        }

        @Override
        public void bindData(ProtocolData.Response_1204_Navigation data, int position) {
            imageLoader.pullForImageView(data.imgUrl, iconView);
            titleView.setText(data.title);
            // Only the value 1 shows the dot; any other value removes it from the layout.
            redPointView.setVisibility(data.isShowRed == 1 ? View.VISIBLE : View.GONE);
        }
    }

}
