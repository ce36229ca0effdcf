/*
 * Shows the Tip text of one item inside a stroked round-rect background, for the description rows
 * that SignCardAdapter creates for items without a title.
 */
package com.tormelin.pay.sign;

import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class SignCardDescViewHolder extends AbsRecycleViewHolder<ProtocolData.Response_1030_ChargeItem> {

    public SignCardDescViewHolder(View itemView, AbsRecycleViewAdapter adapter ) {
        super(itemView);
        tipView = itemView.findViewById(R.id.content);

        // Uses the same background call and arguments that the activity uses for its own card
        // description views.
        ViewCompat.setBackground(itemView, DrawableFactory.createStrokedRoundRect(itemView.getContext(), Color.parseColor("#f3f3f3"), 0, 0, AppUtils.getFrameDpInt(2)));
    }

    @Override
    public void bindData(ProtocolData.Response_1030_ChargeItem data, int position) {
        // Only Tip is read; the holder ignores the item's other fields.
        tipView.setText(data.Tip);
    }

    TextView tipView;
}
