/*
 * Lists payment channels as icons with an optional corner badge. Each holder keeps the adapter so
 * it can ask whether its item is selected, marks the icon selected or not, loads the icon from
 * imgUrl, and shows the badge only when tip is non-empty. The selection itself is changed by the
 * host, which must then refresh the list.
 */
package com.tormelin.pay.shop;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DrawablePulloverHolder;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

/// 支付渠道
public class PayWayAdapter extends AbsRecycleViewAdapter<ProtocolData.ThirdPayInfo, PayWayAdapter.PayTabViewHolder> {

    public PayWayAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public PayTabViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new PayTabViewHolder(
                inflateView(R.layout.list_item_pay_way),
                this
        );
    }

    public static class PayTabViewHolder extends AbsRecycleViewHolder<ProtocolData.ThirdPayInfo> {

        /**
         * Kept only so bindData can ask isSelected for the bound item.
         */
        private AbsRecycleViewAdapter adapter;

        public ImageView iconView;
        public TextView cornerView;

        public PayTabViewHolder(View itemView, AbsRecycleViewAdapter adapter) {
            super(itemView);

            this.adapter = adapter;

            Context context = itemView.getContext();

            iconView = itemView.findViewById(R.id.icon);
            cornerView = itemView.findViewById(R.id.corner);

            int radius = AppUtils.getFrameDpInt(7);
            float cornerRadius = radius;
            // 右上角与左下角为圆角
            float[] radii = new float[]{
                    0, 0,
                    cornerRadius, cornerRadius,
                    0, 0,
                    cornerRadius, cornerRadius
            };
            // The badge background is built once per holder and reused across binds.
            GradientDrawable drawable = DrawableFactory.createCornerRadiiDrawable(
                    context,
                    Color.parseColor("#ff2e43"),
                    0,
                    0,
                    radii
            );
            ViewCompat.setBackground(cornerView, drawable);
        }

        @Override
        public void bindData(ProtocolData.ThirdPayInfo item, int position) {
            // Selection is shown on the icon view, not on the whole item.
            iconView.setSelected(adapter.isSelected(item));

            //图标
            DrawablePulloverHolder.getPuller().pullForImageView(item.imgUrl, iconView);
            // 角标
            boolean hasCorner = !StringUtil.isEmpty(item.tip);
            cornerView.setVisibility(hasCorner ? View.VISIBLE : View.GONE);
            if (hasCorner) {
                cornerView.setText(item.tip);
            }
        }

    }
}
