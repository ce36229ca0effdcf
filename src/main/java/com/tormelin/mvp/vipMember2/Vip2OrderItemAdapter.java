/*
 * Shows charge items in a grid where items of view type 1 are full-width tip rows and all others
 * are purchasable items. The adapter keeps its own copy of the item list, picks the holder by each
 * item's itemType, and routes every row click through one internal listener to whatever outer
 * listener is set at that moment. Charge holders store their item in the row's tag, which is how a
 * click handler learns which item was tapped.
 */
package com.tormelin.mvp.vipMember2;

import android.text.Html;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.common.view.ViewHelper;
import com.tormelin.netprotocol.ProtocolData;

import java.util.ArrayList;
import java.util.List;

public class Vip2OrderItemAdapter extends RecyclerView.Adapter<Vip2OrderItemAdapter.BaseItemViewHolder> {
    /**
     * Read directly by the activity's span lookup, so it must match what the adapter reports for
     * each position.
     */
    List<ProtocolData.Response_1030_ChargeItem> items = new ArrayList<>();
    private View.OnClickListener itemClickListener;
    public int defaultIndex = 0;
    /**
     * Holders capture this forwarding listener when created, so setItemClickListener can be called
     * or changed later and still reach rows that already exist.
     */
    private View.OnClickListener internalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (itemClickListener != null) {
                itemClickListener.onClick(v);
            }
        }
    };

    @Override
    public BaseItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        BaseItemViewHolder result;
        // viewType 1 为提示项
        if (viewType != 1) {
            // Any type other than 1 gets a charge row.
            result = new ChargeItemViewHolder(View.inflate(parent.getContext(), R.layout.vip2_order_item, null));
        } else {
            result = new DescItemViewHolder(View.inflate(parent.getContext(), R.layout.vip2_desc_item, null));
        }
        result.bindClickListener(internalClickListener);
        return result;
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(BaseItemViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the data, so a tip row is recognised only by itemType being 1.
        return items.get(position).itemType;
    }

    public void setItemClickListener(View.OnClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    /**
     * Copies the elements instead of keeping the caller's list, so later edits to that list do not
     * reach the adapter until setItems is called again; the whole grid is then redrawn.
     */
    public void setItems(List<ProtocolData.Response_1030_ChargeItem> items) {
        this.items.clear();
        this.items.addAll(items);

        notifyDataSetChanged();
    }

    static class BaseItemViewHolder extends RecyclerView.ViewHolder {
        public BaseItemViewHolder(View itemView) {
            super(itemView);
        }

        public void bindClickListener(View.OnClickListener listener) {
            itemView.setOnClickListener(listener);
        }

        /**
         * Does nothing here; subclasses fill their own views.
         */
        public void bind(ProtocolData.Response_1030_ChargeItem item) {
        }
    }

    static class ChargeItemViewHolder extends BaseItemViewHolder {
        private TextView titleView;
        private TextView priceView;
        private TextView tagView;
        private TextView priceTipView;
        private ImageView cornerView;
        private TextView descView;
        private View bgView;
        private TextView originalPriceView;
        private final ImageView freeTrialTipView;

        public ChargeItemViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            priceView = itemView.findViewById(R.id.price);
            priceTipView = itemView.findViewById(R.id.price_tip);
            cornerView = itemView.findViewById(R.id.corner);
            descView = itemView.findViewById(R.id.desc_tv);
            freeTrialTipView = itemView.findViewById(R.id.free_trial_tip);
            bgView = itemView.findViewById(R.id.bgView);
        }

        @Override
        public void bind(ProtocolData.Response_1030_ChargeItem item) {
            // An item without an ItemId becomes a hidden placeholder; INVISIBLE keeps its grid
            // cell so the row layout does not shift.
            if (TextUtils.isEmpty(item.ItemId)) {
                itemView.setVisibility(View.INVISIBLE);
                return;
            }

            itemView.setVisibility(View.VISIBLE);
            // ChargeType 2 switches price, tip and description colors and the background selector
            // to the VIP set; every other type uses the normal set. Both branches set all four so
            // a recycled holder never keeps the previous item's look.
            if (item.ChargeType == 2) {
                priceView.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.vip2_item_vip_price_color));
                priceTipView.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.vip2_item_vip_price_color));
                descView.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.vip2_item_title_color));
                bgView.setBackgroundResource(R.drawable.vip2_order_item_vip_bg_selector);
            } else {
                priceView.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.vip2_item_title_color));
                priceTipView.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.vip2_item_title_color));
                descView.setTextColor(ApplicationInit.appContext.getResources().getColor(R.color.vip2_item_desc_color));
                bgView.setBackgroundResource(R.drawable.vip2_order_item_bg_selector);
            }
            // The background selector drawables react to this selected state; isChoose 1 marks the
            // chosen item.
            itemView.setSelected(item.isChoose == 1);
            titleView.setText(item.Title);

            // Concatenation with an empty string turns NeedMoney into its text form.
            priceView.setText("" + item.NeedMoney);

            SpannableString spannableString = ViewHelper.getHighlightedText(itemView.getContext(), item.SubTitle, itemView.getContext().getResources().getColor(R.color.vip2_item_title_color));
            descView.setText(spannableString);
            cornerView.setImageResource(item.ChargeType == 2 ? R.drawable.vip_corner_vip : R.drawable.vip2_corner);
            if (item.ShowCorner == 1) {
                cornerView.setVisibility(View.VISIBLE);
            } else {
                cornerView.setVisibility(View.GONE);
            }

            // The click handler reads the item back from this tag.
            itemView.setTag(item);
            // freeDays is passed as the image level, and the tip image is hidden when it is zero
            // or less.
            freeTrialTipView.setImageLevel(item.freeDays);
            freeTrialTipView.setVisibility(item.freeDays <= 0 ? View.GONE : View.VISIBLE);
        }
    }

    static class DescItemViewHolder extends BaseItemViewHolder {
        private TextView descView;
        private View leftPointView;
        private View rightPointView;

        public DescItemViewHolder(View itemView) {
            super(itemView);

            descView = itemView.findViewById(R.id.desc);
            leftPointView = itemView.findViewById(R.id.left_point);
            rightPointView = itemView.findViewById(R.id.right_point);
        }

        @Override
        public void bind(ProtocolData.Response_1030_ChargeItem item) {
            // Literal backslash-n sequences become br tags before HTML parsing, since HTML
            // collapses plain line breaks.
            descView.setText(Html.fromHtml(item.Tip.replace("\\n", "<br>")));
            // isRight is set when the chosen item sits in the right column, so the pointer on that
            // side is shown and the other hidden.
            if (item.isRight) {
                leftPointView.setVisibility(View.GONE);
                rightPointView.setVisibility(View.VISIBLE);
            } else {
                leftPointView.setVisibility(View.VISIBLE);
                rightPointView.setVisibility(View.GONE);
            }
        }
    }
}
