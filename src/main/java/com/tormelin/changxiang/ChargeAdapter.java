/*
 * Binds 10301 charge items to list rows in one of two layouts: ChargeHolder for ordinary charge
 * items and UpgradeHolder for the upgrade item. Every row uses the same layout, chosen by the
 * viewType field that setViewType sets: 1 gives UpgradeHolder and any other value gives
 * ChargeHolder. Each holder keeps the adapter so that bindData can ask isSelected and mark its
 * main layout as selected. Both holders show either the corner text or the corner image, depending
 * on the is_ereader_spain_product boolean resource.
 */
package com.tormelin.changxiang;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.ui.util.ResourceUtil;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.ViewHolderAdapter;

public class ChargeAdapter extends ViewHolderAdapter<ProtocolData.Response_10301_ChargeItem, ChargeAdapter.ChargeBaseHolder> {

    public ChargeAdapter(Context context) {
        super(context);
    }

    /**
     * Returned by getItemViewType for every position. It is 0 by default, which selects
     * ChargeHolder.
     */
    private int viewType = 0;

    @Override
    protected ChargeBaseHolder createViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType ignores its argument, so the value passed here has no effect; only the
        // viewType field decides which holder is created.
        if (getItemViewType(viewType) == 1) {
            return new UpgradeHolder(this, inflate(R.layout.list_item_chang_xiang_vip_up));
        } else {
            return new ChargeHolder(this, inflate(R.layout.list_item_chang_xiang_vip_charge));
        }
    }

    public void setViewType(int viewType) {
        this.viewType = viewType;
    }

    /**
     * Two types cover the two layouts. getItemViewType must return a value below this count, so
     * viewType is expected to be 0 or 1.
     */
    @Override
    public int getViewTypeCount() {
        // 升级需要一个不同的item view
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return viewType;
    }


    /**
     * Common base type so that createViewHolder can return either row holder for the same item
     * type.
     */
    public abstract static class ChargeBaseHolder extends ViewHolder<ProtocolData.Response_10301_ChargeItem> {
        public ChargeBaseHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ChargeHolder extends ChargeBaseHolder {
        TextView title;
        TextView subTitle;
        TextView money;
        View corner;
        ImageView cornerImage;
        TextView cornerText;
        ConstraintLayout mainLayout;
        private ViewHolderAdapter adapter;

        public ChargeHolder(ViewHolderAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            title = itemView.findViewById(R.id.title);
            subTitle = itemView.findViewById(R.id.sub_title);
            money = itemView.findViewById(R.id.money);
            corner = itemView.findViewById(R.id.corner);
            cornerImage = itemView.findViewById(R.id.corner_img);
            cornerText = itemView.findViewById(R.id.corner_text);

            // Read once per holder: when this flag is true the corner image shows, otherwise the
            // corner text shows.
            boolean isSpainProduct = ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product);
            cornerText.setVisibility(isSpainProduct ? View.GONE : View.VISIBLE);
            cornerImage.setVisibility(isSpainProduct ? View.VISIBLE : View.GONE);

            mainLayout = itemView.findViewById(R.id.main);

        }

        @Override
        protected void bindData(ProtocolData.Response_10301_ChargeItem data) {
            title.setText(data.title);
            subTitle.setText(data.subTitle);
            // Only showCorner == 1 shows the corner. Any other value hides it with GONE, which
            // frees its space.
            boolean usePromotion = data.showCorner == 1;
            mainLayout.setSelected(adapter.isSelected(data));
            corner.setVisibility(usePromotion ? View.VISIBLE : View.GONE);
            // The amount is filled into the vip_need_money format string.
            money.setText(ResourceUtil.getFormattedString(R.string.vip_need_money, data.needMoney));
        }
    }

    public static class UpgradeHolder extends ChargeBaseHolder {
        TextView originPrice;
        TextView title;
        View mainLayout;
        View unitView;
        TextView price;
        TextView cornerText;
        ImageView cornerImage;
        View cornerView;
        private ViewHolderAdapter adapter;

        public UpgradeHolder(ViewHolderAdapter adapter, View itemView) {
            super(itemView);
            this.adapter = adapter;
            originPrice = itemView.findViewById(R.id.origin_price);
            // Adds strike-through to the flags already set on the paint, so the original price
            // appears crossed out.
            originPrice.getPaint().setFlags(originPrice.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            title = itemView.findViewById(R.id.title);
            mainLayout = itemView.findViewById(R.id.main);
            unitView = itemView.findViewById(R.id.unit);

            // The background is a stroked rounded rectangle built in code from two fixed colours
            // and the dp sizes 2 and 11.
            ViewCompat.setBackground(mainLayout,
                    DrawableFactory.createStrokedRoundRect(getContext(),
                            Color.parseColor("#fff6e7"),
                            Color.parseColor("#be8d3a"),
                            AppUtils.getFrameDpInt(2.0F),
                            AppUtils.getFrameDpInt(11.0F)));


            price = itemView.findViewById(R.id.price);
            cornerText = itemView.findViewById(R.id.corner_text);
            cornerImage = itemView.findViewById(R.id.corner_img);
            cornerView = itemView.findViewById(R.id.corner);

            boolean isSpainProduct = ResourceUtil.getBoolean2(R.bool.is_ereader_spain_product);
            cornerText.setVisibility(isSpainProduct ? View.GONE : View.VISIBLE);
            cornerImage.setVisibility(isSpainProduct ? View.VISIBLE : View.GONE);

        }

        @Override
        protected void bindData(ProtocolData.Response_10301_ChargeItem data) {
            // Here the price is the bare number, and subTitle fills the crossed-out original
            // price.
            price.setText(String.valueOf(data.needMoney));
            // Unlike ChargeHolder, a hidden corner here is INVISIBLE and keeps its space in the
            // layout.
            cornerView.setVisibility(data.showCorner == 1 ? View.VISIBLE : View.INVISIBLE);
            originPrice.setText(data.subTitle);
            mainLayout.setSelected(adapter.isSelected(data));
        }
    }
}
