/*
 * Recycler adapter that shows each HotProblemRepInfo as a text chip inflated from sms_quick_tip,
 * with a red dot when the item's isRedNotice is set. The rounded background is applied once per
 * holder at creation, and bindData only refreshes the text and the dot for each position.
 */
package com.tormelin.bookshelf.usergrade;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class SamsQuickTipAdapter extends AbsRecycleViewAdapter<ProtocolData.HotProblemRepInfo, SamsQuickTipAdapter.ViewHolder> {

    public SamsQuickTipAdapter(Context context) {
        super(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflate(R.layout.sms_quick_tip));
    }

    public class ViewHolder extends AbsRecycleViewHolder<ProtocolData.HotProblemRepInfo> {
        TextView textView;
        View redDot;

        public ViewHolder(View view) {
            super(view);

            textView = view.findViewById(R.id.text);
            redDot = view.findViewById(R.id.red);

            // white rounded background
            ViewCompat.setBackground(textView, DrawableFactory.createRoundRect(view.getContext(), -1, AppUtils.getFrameDpInt(10.0F)));
        }

        @Override
        public void bindData(ProtocolData.HotProblemRepInfo item, int position) {


            textView.setText(item.name);
            // GONE rather than INVISIBLE, so a row without the notice takes no space for the dot.
            redDot.setVisibility(item.isRedNotice ? View.VISIBLE : View.GONE);
        }
    }
}
