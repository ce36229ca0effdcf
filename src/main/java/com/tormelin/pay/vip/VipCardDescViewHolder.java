/*
 * Shows a charge item as a plain description row: the background is set once in the constructor,
 * and each bind only puts the item's tip into the content view.
 */
package com.tormelin.pay.vip;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class VipCardDescViewHolder extends AbsRecycleViewHolder<ProtocolData.Response_10301_ChargeItem>{
    TextView contentView;
    public VipCardDescViewHolder(View itemView, AbsRecycleViewAdapter adapter) {
        super(itemView);
        contentView = itemView.findViewById(R.id.content);
        ViewCompat.setBackground(itemView, DrawableFactory.createStrokedRoundRect(itemView.getContext(), Color.parseColor("#f3f3f3"),
                GradientDrawable.RECTANGLE, 0, AppUtils.getFrameDpInt(2)));
    }

    @Override
    public void bindData(ProtocolData.Response_10301_ChargeItem item, int position) {
        // Only tip is read, so the title, price and selection state have no effect on these rows.
        contentView.setText(item.tip);
    }
}
