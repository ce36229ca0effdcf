/*
 * Recycler adapter that shows one charge item per row, using the list_item_coin layout. Each view
 * holder looks up its views once and gives the corner label a fixed left-to-right gradient.
 * bindData then asks the adapter whether the item is selected and rebuilds the price background in
 * the matching colour. It fills the texts, shows or hides the extra, coupon and corner blocks
 * according to whether their strings are empty, and loads two icons through a shared image loader.
 */
package com.tormelin.pay;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.common.data.IDrawablePullover;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class CoinItemAdapter extends AbsRecycleViewAdapter<ProtocolData.ChargeItem_3707, CoinItemAdapter.CoinItemViewHolder> {

    public CoinItemAdapter(Context context) {
        super(context);
    }

    /**
     * Delegates to the holder, which takes the item and its position through bindData.
     */
    public void bindItem(CoinItemViewHolder holder, ProtocolData.ChargeItem_3707 item, int position) {
        holder.bindData(item, position);
    }

    @NonNull
    @Override
    public CoinItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passes the adapter itself so each holder can ask about selection state while binding.
        return new CoinItemViewHolder(inflate(R.layout.list_item_coin), this);
    }


    public static class CoinItemViewHolder extends AbsRecycleViewHolder<ProtocolData.ChargeItem_3707> {

        public TextView nameView;
        public TextView extraTextView;
        public View itemBackground;
        public TextView extraConnerView;
        public Group couponGroup;
        public Group extraGroup;
        public TextView priceView;
        public ImageView couponIcon;
        public ImageView extraIcon;
        public TextView couponTextView;
        /**
         * Obtained once per holder from DrawablePulloverHolder and reused for both icons on every
         * bind.
         */
        IDrawablePullover iconPuller = null;

        private AbsRecycleViewAdapter adapter;
        public CoinItemViewHolder(View itemView, AbsRecycleViewAdapter adapter) {
            super(itemView);
            this.adapter = adapter;
            Context context = itemView.getContext();
            nameView = itemView.findViewById(R.id.name);
            extraTextView = itemView.findViewById(R.id.extra_text);
            itemBackground = itemView.findViewById(R.id.bg_item);
            extraConnerView = itemView.findViewById(R.id.extra_conner);
            couponGroup = itemView.findViewById(R.id.coupon_group);
            extraGroup = itemView.findViewById(R.id.extra_group);

            // The corner label's background does not depend on the item, so it is built once here
            // rather than on each bind.
            int cornerRadius = AppUtils.getFrameDpInt(7);
            GradientDrawable background = DrawableFactory.createGradientDrawable(context, new int[]{Color.parseColor("#ffa577"), Color.parseColor("#ff20b2")}, GradientDrawable.Orientation.LEFT_RIGHT);
            // Only entries three, four, seven and eight carry the radius; the other entries stay
            // 0.
            DrawableFactory.applyCornerRadii(background, new float[]{0, 0, cornerRadius, cornerRadius, 0, 0, cornerRadius, cornerRadius});
            ViewCompat.setBackground(extraConnerView, background);

            priceView = itemView.findViewById(R.id.price);
            couponIcon = itemView.findViewById(R.id.coupon_icon);
            extraIcon = itemView.findViewById(R.id.extra_icon);
            couponTextView = itemView.findViewById(R.id.coupon_text);


            iconPuller = DrawablePulloverHolder.getPuller();
        }


        @Override
        public void bindData(ProtocolData.ChargeItem_3707 item, int position) {

            // Selection is read from the adapter on each bind, so a row shows a selection change
            // only after it is rebound.
            boolean selected = adapter.isSelected(item);
            itemBackground.setSelected(selected);

            // A new drawable is created on every bind: the darker tint when selected and the
            // lighter one otherwise, with a 14 dp corner value.
            GradientDrawable background = DrawableFactory.createStrokedRoundRect(itemBackground.getContext(),
                    Color.parseColor(
                            selected ? "#dadeff" : "#edefff"),
                    0,
                    0,
                    AppUtils.getFrameDpInt(14)
            );
            ViewCompat.setBackground(priceView, background);

            priceView.setText(item.title);
            nameView.setText(item.detail);

            // Each optional block follows the same rule: a null or empty string hides its group.
            // The text is set either way, so a recycled row is overwritten with the current item's
            // value.
            boolean isExtraNotEmpty = !StringUtil.isEmpty(item.extStr);
            extraGroup.setVisibility(isExtraNotEmpty ? View.VISIBLE : View.GONE);
            extraTextView.setText(item.extStr);

            boolean isCounponNotEmpty = !TextUtils.isEmpty(item.couponRemark);
            couponTextView.setText(item.couponRemark);
            couponGroup.setVisibility(isCounponNotEmpty ? View.VISIBLE : View.GONE);

            boolean isTipNotEmpty = !StringUtil.isEmpty(item.tipStr);
            extraConnerView.setVisibility(isTipNotEmpty ? View.VISIBLE : View.GONE);
            extraConnerView.setText(item.tipStr);



            // Both icons are requested on every bind, including when their group is hidden.
            iconPuller.pullForImageView(item.couponExtIcon, couponIcon);
            iconPuller.pullForImageView(item.extIcon, extraIcon);


        }
    }

}
