package com.tormelin.common.view;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

/**
 * Schedule a countdown until a time in the future, with
 * regular notifications on intervals along the way.
 * <p/>
 * <p/>
 * Example of showing a 30 second countdown in a text field:
 * <p/>
 * <pre class="prettyprint">
 * new PausableCountDownTimer(30000, 1000) {
 * <p/>
 * public void onTick(long millisUntilFinished) {
 * mTextField.setText("seconds remaining: " + millisUntilFinished / 1000);
 * }
 * <p/>
 * public void onFinish() {
 * mTextField.setText("done!");
 * }
 * }.start();
 * </pre>
 * <p/>
 * The calls to {@link #onTick(long)} are synchronized to this object so that
 * one call to {@link #onTick(long)} won't ever occur before the previous
 * callback is complete.  This is only relevant when the implementation of
 * {@link #onTick(long)} takes an amount of time to execute that is significant
 * compared to the countdown interval.
 */
abstract public class PausableCountDownTimer {

	/**
	 * Total duration of the countdown in millis.
	 */
	private final long millisInFuture;

	/**
	 * The interval in millis that the user receives callbacks
	 */
	private final long countDownInterval;

	private long stopTimeInMillis;

	private long millisRemaining;

	private boolean cancelled = false;

	private boolean paused = false;
	
	/**
	 * @param millisInFuture
	 *            The number of millis in the future from the call to
	 *            {@link #start()} until the countdown is done and
	 *            {@link #onFinish()} is called.
	 * @param countDownInterval
	 *            The interval along the way to receive
	 *            {@link #onTick(long)} callbacks.
	 */
	public PausableCountDownTimer(long millisInFuture, long countDownInterval) {
		// Intervals longer than one second get 15 ms added to the total, e.g. 30000 with a 2000
		// interval is stored as 30015.
		if (countDownInterval > 1000) {
			// 计时间隔大于1秒时，总时长多加15毫秒
			this.millisInFuture = millisInFuture + 15;
		} else {
			this.millisInFuture = millisInFuture;
		}
		this.countDownInterval = countDownInterval;
	}

	/**
	 * Callback fired on regular interval.
	 * 
	 * @param millisUntilFinished
	 *            The amount of time until finished.
	 */
	abstract public void onTick(long millisUntilFinished);

	/**
	 * Callback fired when the time is up.
	 */
	abstract public void onFinish();

	/**
	 * Clears cancelled, so start or resume after cancel runs again. A zero or negative duration
	 * calls onFinish at once on the calling thread, with no tick.
	 */
	private synchronized PausableCountDownTimer startTimer(long millisInFuture) {
		cancelled = false;
		paused = false;
		if (millisInFuture <= 0) {
			onFinish();
			return this;
		}
		stopTimeInMillis = SystemClock.elapsedRealtime() + millisInFuture;
		// The first tick is posted at once, so onTick first sees almost the full duration.
		mHandler.sendMessage(mHandler.obtainMessage(MSG_TICK));
		return this;
	}

	/**
	 * Pause the countdown timer
	 */
	public final synchronized void pause() {
		if (cancelled || paused)
			return;
		paused = true;
		// The remaining time is frozen here. It may be zero or less if the deadline has passed,
		// and resume then finishes straight away.
		millisRemaining = stopTimeInMillis - SystemClock.elapsedRealtime();
		mHandler.removeMessages(MSG_TICK);
	}

	/**
	 * Resume the countdown timer
	 */
	public final synchronized void resume() {
		// Resume acts only after a pause that was not followed by cancel.
		if (cancelled || !paused)
			return;
		paused = false;
		startTimer(millisRemaining);
	}

	/**
	 * Start the countdown.
	 */
	public final synchronized void start() {
		startTimer(millisInFuture);
	}

	/**
	 * Cancel the countdown.
	 */
	public final synchronized void cancel() {
		cancelled = true;
		mHandler.removeMessages(MSG_TICK);
	}

	private static final int MSG_TICK = 1;

	// handles counting down
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Uses the same lock as pause, resume and cancel, so a message already being handled
			// still sees their flags.
			synchronized (PausableCountDownTimer.this) {
				if (cancelled || paused) {
					return;
				}

				final long millisLeft = stopTimeInMillis - SystemClock.elapsedRealtime();

				if (millisLeft <= 0) {
					onFinish();
				} else {
					long lastTickStart = SystemClock.elapsedRealtime();
					onTick(millisLeft);

					// take into account user's onTick taking time to execute
					long delay = lastTickStart + countDownInterval - SystemClock.elapsedRealtime();

					// special case: user's onTick took more than interval to
					// complete, skip to next interval
					while (delay < 0)
						delay += countDownInterval;

					// With a 1000 ms interval and a 2500 ms onTick, delay goes -1500, -500, 500.
					sendMessageDelayed(obtainMessage(MSG_TICK), delay);
				}
			}
		}
	};

}
