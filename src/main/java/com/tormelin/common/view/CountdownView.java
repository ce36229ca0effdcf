/*
 * Counts down against SystemClock.elapsedRealtime, so changes to the wall clock do not affect it.
 * endTime holds the target instant, and 0 means no countdown is running. A self-reposting Runnable
 * refreshes the text and calls the listener once at the end. Detaching cancels it and attaching
 * resumes it.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.Locale;

/**
 * 倒计时文字（时:分:秒），每秒刷新，到零时回调 CountdownEndListener。
 */
public class CountdownView extends TextView {

	public interface CountdownEndListener {
		void onCountdownEnd(CountdownView countdownView);
	}

	private long endTime;
	private CountdownEndListener listener;

	private final Runnable tick = new Runnable() {
		@Override
		public void run() {
			long left = endTime - SystemClock.elapsedRealtime();
			if (left <= 0) {
				endTime = 0;
				setText(format(0));
				if (listener != null) {
					listener.onCountdownEnd(CountdownView.this);
				}
				return;
			}
			setText(format(left));
			// Waits until the next whole second: with 2500 ms left it waits 500, then about 1000
			// each time.
			postDelayed(this, left % 1000 == 0 ? 1000 : left % 1000);
		}
	};

	public CountdownView(Context context) {
		super(context);
	}

	public CountdownView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	private static String format(long millis) {
		// Rounds up, so 00:00:00 appears only at the end: 1 ms shows 00:00:01 and 3661000 ms shows
		// 01:01:01; hours above 99 print with more digits.
		long seconds = (millis + 999) / 1000;
		return String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600, seconds / 60 % 60, seconds % 60);
	}

	public void setOnCountdownEndListener(CountdownEndListener listener) {
		this.listener = listener;
	}

	/** 从 millis 毫秒开始倒数。 */
	public void startCountdown(long millis) {
		removeCallbacks(tick);
		// Negative input counts as 0, and the immediate run then ends at once, calling the
		// listener synchronously.
		endTime = SystemClock.elapsedRealtime() + Math.max(0, millis);
		tick.run();
	}

	public void setCountdownTime(long millis) {
		startCountdown(millis);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (endTime != 0) {
			removeCallbacks(tick);
			tick.run();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		removeCallbacks(tick);
		super.onDetachedFromWindow();
	}
}
