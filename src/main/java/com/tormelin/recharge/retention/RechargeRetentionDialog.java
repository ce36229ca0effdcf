/*
 * Renders a retention offer from a 3709 response in a dialog fragment. The owner supplies the data
 * through setData and the action handler through setOnButtonClickListener. initView finds the
 * views, styles them and calls bindData with whatever setData has stored by then. bindData fills
 * the titles, an optional countdown, the left and right ticket texts and an HTML tip. The close
 * button just dismisses, while the action button dismisses and forwards the click to the owner's
 * listener.
 */
package com.tormelin.recharge.retention;

import android.animation.AnimatorSet;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.bookread.ndb.content.format.ContentFormatter;
import com.tormelin.common.view.CountdownView;
import com.tormelin.frame.UiUtil;
import com.tormelin.frame.dialogfragment.BaseDialogFragment;
import com.tormelin.html.FontTagHandler;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.widgets.DrawableFactory;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.SensorsDataInstrumented;

public class RechargeRetentionDialog extends BaseDialogFragment {
    private CountdownView countdownView;
    private TextView title;
    private TextView subTitle;

    private TextView rightTitle;
    private TextView rightBaseNum;
    private TextView rightExtTitle;
    private TextView rightExtNum;

    private TextView leftTitle;
    private TextView leftBaseNum;
    private TextView leftExtTitle;
    private TextView leftExtNum;

    private TextView tipView;
    private View mainView;

    /**
     * Null is allowed; the action button then only dismisses.
     */
    private View.OnClickListener clickListener;
    /**
     * Read only in initView, so a later setData changes nothing already bound.
     */
    private ProtocolData.Response_3709 data;


    public void setOnButtonClickListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }


    private void bindData(ProtocolData.Response_3709 data) {
        // With no data, every view keeps its layout defaults, including the countdown's
        // visibility.
        if (data == null)
            return;

        title.setText(data.title);
        title.setVisibility(TextUtils.isEmpty(data.title) ? View.GONE : View.VISIBLE);
        subTitle.setText(data.subTitle);
        subTitle.setVisibility(TextUtils.isEmpty(data.subTitle) ? View.GONE : View.VISIBLE);
        // Only type 2 shows the countdown; other types hide it.
        boolean timeDown = data.type == 2;
        countdownView.setVisibility(timeDown ? View.VISIBLE : View.GONE);
        if (timeDown) {
            countdownView.setOnCountdownEndListener(new CountdownView.CountdownEndListener() {
                @Override
                public void onCountdownEnd(CountdownView countdownView) {
                    // When the countdown runs out the dialog closes itself, allowing state loss
                    // because this can fire after the host has saved its state.
                    dismissAllowingStateLoss();
                }
            });
            // 1000L makes the product a long, so large second counts cannot overflow an int: 3600
            // seconds becomes 3,600,000 ms.
            long time = 1000L * data.seconds;

            countdownView.setCountdownTime(time);
        }

        ProtocolData.TicketReturn rightTicket = data.rightTicketReturn;
        // A missing ticket leaves that side's texts as laid out.
        if (rightTicket != null) {
            rightTitle.setText(rightTicket.title);
            rightBaseNum.setText(rightTicket.baseNum);
            rightExtTitle.setText(rightTicket.extTitle);
            rightExtNum.setText(rightTicket.extNum);
        }

        ProtocolData.TicketReturn leftTicket = data.leftTicketReturn;
        if (leftTicket != null) {
            leftTitle.setText(leftTicket.title);
            leftBaseNum.setText(leftTicket.baseNum);
            leftExtTitle.setText(leftTicket.extTitle);
            leftExtNum.setText(leftTicket.extNum);
        }

        try {
            // The remark is parsed as HTML with font tags; if parsing throws, the raw remark is
            // shown as plain text.
            CharSequence cs = ContentFormatter.fromHtml(data.remark, null, new FontTagHandler());
            tipView.setText(cs);
        } catch (Throwable th) {
            tipView.setText(data.remark);
        }

        // Visibility follows the raw remark, so an empty remark hides the tip whichever branch set
        // its text.
        tipView.setVisibility(!TextUtils.isEmpty(data.remark) ? View.VISIBLE : View.GONE);

        // Types 2 and 3 each get a fixed tip color; other types keep the layout's color.
        if (data.type == 2) {
            tipView.setTextColor(Color.parseColor("#bc6d5c"));
        }

        if (data.type == 3) {
            tipView.setTextColor(Color.parseColor("#ff0000"));
        }
    }

    /**
     * Must run before bindData, which writes to every view found here.
     */
    private void bindViews(View content) {
        countdownView = (CountdownView) content.findViewById(R.id.time_down);
        leftExtNum = (TextView) content.findViewById(R.id.left_ext_num);
        title = (TextView) content.findViewById(R.id.title);
        subTitle = (TextView) content.findViewById(R.id.sub_title);

        rightTitle = (TextView) content.findViewById(R.id.right_title);
        rightBaseNum = (TextView) content.findViewById(R.id.right_base_num);
        rightExtTitle = (TextView) content.findViewById(R.id.right_ext_title);
        rightExtNum = (TextView) content.findViewById(R.id.right_ext_num);

        leftTitle = (TextView) content.findViewById(R.id.left_title);
        leftBaseNum = (TextView) content.findViewById(R.id.left_base_num);
        leftExtTitle = (TextView) content.findViewById(R.id.left_ext_title);

        tipView = (TextView) content.findViewById(R.id.tip);
        mainView = content.findViewById(R.id.main);
    }

    @Override
    public void initView(View v) {
        bindViews(v);
        // Sets a white rounded background whose 15 dp corner radius is converted to pixels.
        GradientDrawable round = DrawableFactory.createRoundRect(getContext(), Color.WHITE, UiUtil.dpToPxSimple(15.0F));
        ViewCompat.setBackground(mainView, round);

        // OR-ing keeps the paint's existing flags and adds strike-through to the left extra
        // number.
        leftExtNum.getPaint().setFlags(leftExtNum.getPaint().getFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        View closeView = v.findViewById(R.id.close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                // Uses a plain dismiss, unlike the action button and the countdown, which allow
                // state loss.
                dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        bindData(data);

        View doView = v.findViewById(R.id.do_it);
        doView.setOnClickListener(new View.OnClickListener() {
            @Override
            @SensorsDataInstrumented
            public void onClick(View view) {
                dismissAllowingStateLoss();
                if (clickListener != null) {
                    clickListener.onClick(view);
                }
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.recharge_retention_layout;
    }


    public void cancelAnimator(AnimatorSet animatorSet) {
        if (animatorSet != null) animatorSet.cancel();
    }

    public void setData(ProtocolData.Response_3709 data) {
        this.data = data;
    }
}
