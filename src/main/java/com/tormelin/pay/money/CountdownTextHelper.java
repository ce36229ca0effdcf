/*
 * Runs a CountdownTask and, on each tick, writes the remaining time into a TextView as hours,
 * minutes and seconds, passing the end of the countdown on to a CountdownListener; stop() cancels
 * the task.
 */
package com.tormelin.pay.money;

import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.pay.CountdownTask;
import com.tormelin.ui.util.ResourceUtil;

/**
 * 带倒计时的文字显示组件
 */
public class CountdownTextHelper {
    String timeFormat = ResourceUtil.getString(R.string.time_format_h2m2s2);
    private CountdownTask timer = new CountdownTask();

    private void stopTimer() {
        if (timer != null) {
            timer.cancel();
        }

    }

    public void stop() {
        stopTimer();
    }
    /**
     * 初始化显示倒计时
     */
    public void startCountdown(final TextView tvCountdownText, long countDownMills, final CountdownListener listener) {
        // Negative durations are clamped to zero, so a deadline that has already passed starts the
        // task with no time left.
        final long actualCountDownMills=Math.max(countDownMills,0);
        if (timer != null) {
            timer.start(actualCountDownMills, new CountdownTask.CountdownListener() {
                @Override
                public void onTick(long remainingSecs) {
                    updateTimeText(tvCountdownText,remainingSecs);
                }

                @Override
                public void onFinish() {
                    if(listener!=null) {
                        listener.onFinish();
                    }
                }
            });
        }
    }

    public void updateTimeText(TextView tvCountdownText, long remainingSeconds) {
        if (tvCountdownText == null) {
            return;
        }
        // Example: 3725 remaining seconds gives hour 1, minute 3725 / 60 = 62 and 62 % 60 = 2, and
        // second 5; hours never wrap, so 90000 seconds shows 25 hours.
        int hour = (int) (remainingSeconds / 3600);
        int minute = (int) (remainingSeconds / 60 % 60);
        int second = (int) (remainingSeconds % 60);
        tvCountdownText.setText(" " + String.format(timeFormat, hour, minute, second));

    }


    public interface CountdownListener {
        void onFinish();
    }
}
