/*
 * Fits the exchange goods list into grid cells and turns cell taps into ExchangeItemCallback
 * calls. onCreateViewHolder gives each new cell the same click listener. bind stores the layout
 * position and the item as view tags, and the listener reads both back when the cell is tapped.
 * addItems appends, and replaceItems swaps in a copy of the given list; both redraw the whole
 * list.
 */
package com.tormelin.integral.exchange;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.syreno.imageviewlib.roundimageview.RoundedImageView;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

import java.util.ArrayList;
import java.util.List;

public class ExchangeAdapter extends RecyclerView.Adapter<ExchangeAdapter.ExchangeViewHolder> {
    /**
     * setTag with a key requires a resource id, so both keys are ids from R.
     */
    private static int TAG_POSITION_KEY = R.id.tagPositionKey;
    private static int TAG_ITEM_KEY = R.id.tag_key;

    public static class ExchangeViewHolder extends RecyclerView.ViewHolder {
        private RoundedImageView imageView;
        private TextView titleView;
        private TextView typeView;
        private TextView needCountView;
        private TextView exchangeCountView;
        private View cornerView;
        private TextView discountView;
        private TextView moneyFlagView;
        /**
         * Each holder fetches the image loader once, when it is created.
         */
        private IDrawablePullover imageLoader = DrawablePulloverHolder.getPuller();

        public ExchangeViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.img);
            imageView.setCornerRadius(AppUtils.getFrameDpInt(5), AppUtils.getFrameDpInt(5), 0, 0);
            titleView = itemView.findViewById(R.id.title);
            typeView = itemView.findViewById(R.id.need_type);
            needCountView = itemView.findViewById(R.id.need_count);
            exchangeCountView = itemView.findViewById(R.id.exchange_count);
            cornerView = itemView.findViewById(R.id.corner);
            discountView = itemView.findViewById(R.id.discount);
            moneyFlagView = itemView.findViewById(R.id.money_flag);
        }

        public void bind(ProtocolData.JiFenShopItem item) {
            imageLoader.pullForImageView(item.imgUrl, R.drawable.zero_screen_square, imageView);
            titleView.setText(item.name);
            typeView.setText(ResourceUtil.getString(R.string.credit));
            exchangeCountView.setText(ResourceUtil.getString(R.string.title_exchanged_count) + item.volume);

            // Both views are hidden on every bind, so a recycled cell never shows them.
            cornerView.setVisibility(View.GONE);
            moneyFlagView.setVisibility(View.GONE);

            int needJiFen = item.needJiFen;
            needCountView.setText(String.valueOf(needJiFen));
            // The required points fill both needCountView and discountView.
            discountView.setText(String.valueOf(needJiFen));

            // The position is captured at bind time; if items move without a rebind, the tag keeps
            // the old position.
            itemView.setTag(TAG_POSITION_KEY, getLayoutPosition());
            itemView.setTag(TAG_ITEM_KEY, item);
        }
    }

    private ExchangeItemCallback itemClickListener;

    private View.OnClickListener internalClickListener = new View.OnClickListener() {
        @Override
        @SensorsDataInstrumented
        public void onClick(View v) {
            // Tags are only read when a listener is set; every bound cell has both, since bind
            // always sets them.
            if (itemClickListener != null) {
                int position = (Integer) v.getTag(TAG_POSITION_KEY);
                ProtocolData.JiFenShopItem item = (ProtocolData.JiFenShopItem) v.getTag(TAG_ITEM_KEY);
                itemClickListener.onItemChosen(position, item);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
        }
    };

    private List<ProtocolData.JiFenShopItem> items = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    public void addItems(List<ProtocolData.JiFenShopItem> data) {
        items.addAll(data);
        // notifyDataSetChanged redraws every cell, not only the appended ones.
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(ExchangeViewHolder holder, int position) {
        ProtocolData.JiFenShopItem item = items.get(position);
        holder.bind(item);
    }

    @Override
    public ExchangeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = View.inflate(parent.getContext(), R.layout.exchange_item_layout, null);
        // One listener instance serves every cell and tells them apart by their tags.
        view.setOnClickListener(internalClickListener);
        return new ExchangeViewHolder(view);
    }

    public void replaceItems(List<ProtocolData.JiFenShopItem> items) {
        this.items.clear();
        // The given items are copied into the adapter's own list, so later changes to the caller's
        // list do not show here.
        this.items.addAll(items);
        this.notifyDataSetChanged();
    }

    public void setItemClickListener(ExchangeItemCallback itemClickListener) {
        this.itemClickListener = itemClickListener;
    }
}
