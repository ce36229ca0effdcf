/*
 * RecyclerView adapter for the charge grid, with a single holder type inflated from
 * local_pay_item. Each cell's background is a selector that swaps between two outlined rounded
 * rectangles by the view's selected state. bind sets that state from item.isDfault and stores the
 * item as the view's tag, which the activity's click listener reads back. Clicks go through one
 * proxy, so the listener can be set or replaced at any time.
 */
package com.tormelin.payment.NAPay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.ImageDensity;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;

import java.util.ArrayList;
import java.util.List;

public class NAPayItemAdapter extends RecyclerView.Adapter<NAPayItemAdapter.BaseItemHolder> {

    /**
     * setItems replaces this with the caller's list without copying, so flag changes made by the
     * model on those items appear after a notify.
     */
    List<ProtocolData.ChargeItem_3703> items = new ArrayList<>();

    private View.OnClickListener itemClickListener;

    /**
     * Every holder gets this proxy; it reads itemClickListener at click time, so a listener set
     * after holders exist still receives clicks, and a null listener drops them.
     */
    private View.OnClickListener itemClickProxy = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (NAPayItemAdapter.this.itemClickListener != null) {
                NAPayItemAdapter.this.itemClickListener.onClick(v);
            }
        }
    };

    @Override
    public void onBindViewHolder(BaseItemHolder baseHolder, int position) {
        baseHolder.bind(items.get(position));
    }

    @Override
    public BaseItemHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        View view = View.inflate(viewGroup.getContext(), R.layout.local_pay_item, null);
        BaseItemHolder baseHolder = new PayItemHolder(view);
        baseHolder.setClickListener(itemClickProxy);
        return baseHolder;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void setItemClickListener(View.OnClickListener listener) {
        itemClickListener = listener;
    }

    @Override
    public int getItemViewType(int position) {
        // One view type, so every holder is a PayItemHolder.
        return 0;
    }

    public void setItems(List<ProtocolData.ChargeItem_3703> items) {
        // Keeps the reference and rebinds the whole grid.
        this.items = items;
        notifyDataSetChanged();
    }

    static class BaseItemHolder extends RecyclerView.ViewHolder {
        public BaseItemHolder(@NonNull View itemView) {
            super(itemView);
        }

        public void setClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }

        /**
         * Does nothing here; PayItemHolder overrides it.
         */
        public void bind(ProtocolData.ChargeItem_3703 item) {
        }
    }

    static class PayItemHolder extends BaseItemHolder {
        private TextView titleView;
        private TextView priceView;
        private ImageView cornerView;

        public PayItemHolder(@NonNull View itemView) {
            super(itemView);
            Context context = itemView.getContext();
            titleView = itemView.findViewById(R.id.tv_title);
            priceView = itemView.findViewById(R.id.tv_price);
            cornerView = itemView.findViewById(R.id.iv_corner);

           { // 设置背景
                // The selected state set in bind decides which of the two drawables is drawn.
                Drawable bgSelector = DrawableFactory.createSelectedSelector(
                        DrawableFactory.createStrokedRoundRect(context, Color.WHITE,
                                Color.parseColor("#e5e5e5"), AppUtils.getFrameDpInt(1),
                                AppUtils.getFrameDpInt(6)), // normal
                        DrawableFactory.createStrokedRoundRect(context, Color.parseColor("#eaf4ff"),
                                Color.parseColor("#3399ff"), AppUtils.getFrameDpInt(1),
                                AppUtils.getFrameDpInt(6))); // selected

                ViewCompat.setBackground(itemView, bgSelector);
            }

        }

        @Override
        public void bind(ProtocolData.ChargeItem_3703 item) {
            // Selection drives the background selector; after selectItem the activity rebinds so
            // only the chosen item is highlighted.
            itemView.setSelected(item.isDfault);
            titleView.setText(item.detail);
            priceView.setText(item.title);
            // The corner badge is loaded from firstChargeMultiple, passed through
            // ImageDensity.appendDefaultDensity, only when the string is non-empty; otherwise it
            // is hidden so a recycled view keeps no old badge.
            if (!TextUtils.isEmpty(item.firstChargeMultiple)) {
                cornerView.setVisibility(View.VISIBLE);
                DrawablePulloverHolder.getPuller().pullForImageView(ImageDensity.appendDefaultDensity(item.firstChargeMultiple), R.drawable.local_pay_plus,
                        cornerView);
            } else {
                cornerView.setVisibility(View.GONE);
            }

            // Read back by the activity's item click listener as the tapped item.
            itemView.setTag(item);
        }
    }

}
