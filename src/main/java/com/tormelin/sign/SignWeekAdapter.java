/*
 * Shows one row per day of a sign-in week. Each row has connector lines, a day label, and either a
 * credit amount or a status icon. Position 6 is the final day; it shows the lottery image, and it
 * shakes when that day is today, already signed, and its lottery is not yet drawn. Each holder
 * keeps its adapter to ask whether its item is the last one.
 */
package com.tormelin.sign;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.statusbar.DeviceUtil;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.zone.adapter.AbsRecycleViewAdapter;
import com.tormelin.zone.adapter.AbsRecycleViewHolder;

public class SignWeekAdapter extends AbsRecycleViewAdapter<ProtocolData.DateInfo, SignWeekAdapter.ViewHolder> {

    public SignWeekAdapter(Context context) {
        super(context);
    }

    @Override
    public SignWeekAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflate(R.layout.item_sign_week), this);
    }

    public static class ViewHolder extends AbsRecycleViewHolder<ProtocolData.DateInfo> {
        View lineLeft;
        View lineRight;
        TextView dayText;
        TextView creditText;
        ImageView stateIcon;
        private SignWeekAdapter adapter;

        public ViewHolder(View itemView, SignWeekAdapter adapter) {
            super(itemView);
            this.lineLeft = itemView.findViewById(R.id.line_left);
            this.lineRight = itemView.findViewById(R.id.line_right);
            this.dayText = (TextView) itemView.findViewById(R.id.day);
            this.creditText = (TextView) itemView.findViewById(R.id.credit);
            this.stateIcon = (ImageView) itemView.findViewById(R.id.img_credit_state);
            this.adapter = adapter;
        }

        @Override
        public void bindData(ProtocolData.DateInfo dateInfo, int position) {
            // The left connector is hidden on the first day and the right one on the last item, so
            // the line joins only between days.
            lineLeft.setVisibility(position == 0 ? View.INVISIBLE : View.VISIBLE);
            lineRight.setVisibility(adapter.isLast(dateInfo) ? View.INVISIBLE : View.VISIBLE);
            dayText.setText(dateInfo.date);
            creditText.setText(String.valueOf(dateInfo.jiFenNum));
            // stat == 1 means signed. The seventh item, position 6, is always treated as the
            // lottery day, whatever the list length.
            boolean signed = dateInfo.stat == 1;
            boolean isLastDay = position == 6;

            // The credit amount shows only on unsigned regular days. Example: position 2 unsigned
            // shows the number; position 6 unsigned shows the lottery icon instead.
            creditText.setVisibility((!signed && !isLastDay) ? View.VISIBLE : View.GONE);

            stateIcon.setVisibility((!signed && !isLastDay) ? View.GONE : View.VISIBLE);
            // The icon choice depends only on position: the lottery image on day seven, the signed
            // image on every other day.
            stateIcon.setImageResource((isLastDay)
                    ? R.drawable.img_week_end_lottery
                    : R.drawable.img_week_signed);

            // 设置摇摇晃晃吧
            if (dateInfo.isToday && isLastDay && signed && !dateInfo.hasLottery) {
                // When DeviceUtil.isBlocked() is true the shake is skipped and any running
                // animation is cleared.
                if (DeviceUtil.isBlocked()) {
                    stateIcon.clearAnimation();
                } else {
                    Animation anim = AnimationUtils.loadAnimation(itemView.getContext(), R.anim.animation_shake);
                    // Reverse repeat makes the shake swing back and forth instead of jumping back
                    // to its start.
                    anim.setRepeatMode(Animation.REVERSE);
                    stateIcon.startAnimation(anim);
                }
            } else {
                // Cleared for every other case because holders are recycled; otherwise a reused
                // row could keep shaking.
                stateIcon.clearAnimation();
            }
        }
    }
}
