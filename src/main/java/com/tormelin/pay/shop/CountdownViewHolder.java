/*
 * Turns a count of remaining seconds into six single-digit text cells, two each for hours, minutes
 * and seconds, inside a countdown layout. bindViews must run before showCountdown: it looks up the
 * cells, styles them and keeps the root view. showCountdown then shows or hides that root and
 * writes every digit.
 */
package com.tormelin.pay.shop;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.TextView;

import androidx.core.view.ViewCompat;

import com.tormelin.R;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.widgets.DrawableFactory;

public class CountdownViewHolder {
    TextView hourTens;
    TextView hourOnes;
    TextView minuteTens;
    TextView minuteOnes;
    TextView secondTens;
    TextView secondOnes;
    TextView[] digits;
    private View rootView;

    public void bindViews(View view) {
        hourTens = view.findViewById(R.id.hour0);
        hourOnes = view.findViewById(R.id.hour1);
        minuteTens = view.findViewById(R.id.minute0);
        minuteOnes = view.findViewById(R.id.minute1);
        secondTens = view.findViewById(R.id.second0);
        secondOnes = view.findViewById(R.id.second1);

        rootView = view;
        digits = new TextView[]{hourTens, hourOnes, minuteTens, minuteOnes, secondTens, secondOnes};
        // One drawable instance is shared as the background of all six cells, with a 0.5dp stroke
        // and 2dp corner radius.
        GradientDrawable digitBgDrawable = DrawableFactory.createStrokedRoundRect(view.getContext(),
                Color.parseColor("#f7f7f7"), Color.parseColor("#333333"),
                AppUtils.dpToPxInt(0.5f), AppUtils.dpToPxInt(2f));
        for (TextView digit : digits) {
            ViewCompat.setBackground(digit, digitBgDrawable);
            digit.setPadding(AppUtils.dpToPxInt(2f), 0, AppUtils.dpToPxInt(2f), 0);
            digit.setMinHeight(AppUtils.dpToPxInt(15f));
        }

        // The root stays hidden until showCountdown receives a positive count.
        view.setVisibility(View.GONE);
    }

    public void showCountdown(long remainingSeconds) {
        // Zero hides the countdown, but the digits are still written, so the cells read 00:00:00
        // if it is shown again.
        rootView.setVisibility(remainingSeconds > 0 ? View.VISIBLE : View.GONE);
        long hour = remainingSeconds / 3600;
        long minute = remainingSeconds % 3600 / 60;
        long currentSecond = remainingSeconds % 60;

        // Hours are clamped to 99 so they fit two cells. For example, 362000 seconds is 100 h,
        // 2000 s left, giving 33 min 20 s, shown as 99:33:20.
        hourTens.setText(String.valueOf(Math.min(99, hour) / 10));
        hourOnes.setText(String.valueOf(Math.min(99, hour) % 10));
        minuteTens.setText(String.valueOf(minute / 10));
        minuteOnes.setText(String.valueOf(minute % 10));
        secondTens.setText(String.valueOf(currentSecond / 10));
        secondOnes.setText(String.valueOf(currentSecond % 10));
    }
}
