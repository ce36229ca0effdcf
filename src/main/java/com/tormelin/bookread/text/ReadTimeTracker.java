/*
 * Measures reading time for one book and reports it in chunks while reading is active. start arms
 * the tracker without starting the clock; resume records a start time and schedules a tick every
 * minute, and each tick reports the span and schedules the next one; pause cancels ticks and
 * reports once more. A span is sent only if it lies between one second and twelve hours. startTime
 * moves forward only after the server accepts a report, so a failed upload is counted again in the
 * next span.
 */
package com.tormelin.bookread.text;

import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;

import com.tormelin.AppConfig;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.mainutil.ReadActionReporter;
import com.tormelin.netprotocol.ProtocolData;

import java.util.HashMap;

public class ReadTimeTracker {

	private static final int MSG_TICK = 444;

	/**
	 * Twelve hours, 43,200,000 ms; a longer span is logged in debug builds and not reported.
	 */
	public static final long MAX_SPAN_MS = 12 * 60 * 60 * 1000;

	private static final long TICK_INTERVAL_MS = 60 * 1000;

	private long startTime = 0;

	private boolean running = false;

	private String bookId;

	private String source;

	private Handler handler;

	public boolean isRunning() {
		return running;
	}

	public void reportEvent(String bookId, String source) {
		ReadActionReporter.reportWithParams(bookId,
				ReadActionReporter.DO_TYPE_6, ReadActionReporter.DO_TYPE_0,
				source, null, null, null, null);
	}

	public ReadTimeTracker(String bookId, String source) {
		super();
		this.bookId = bookId;
		this.source = source;
		// Each tick reports and then reschedules itself, so ticks repeat until removeMessages
		// cancels them.
		this.handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == MSG_TICK) {
					reportReadTime();
					handler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL_MS);
				}
			}
		};
	}

	public void reset() {
		running = false;
		startTime = 0;
	}

	/**
	 * 开始计时
	 */
	public void start() {
		// Leaves startTime at 0 so that reportReadTime sends nothing until resume sets a real
		// start time.
		startTime = 0;
		running = true;
	}

	/**
	 * 恢复计时
	 */
	public void resume() {
		// Removes any pending tick first, so repeated resume calls never run two tick chains at
		// once.
		handler.removeMessages(MSG_TICK);
		if (isRunning()) {
			startTime = SystemClock.elapsedRealtime();
			handler.sendEmptyMessageDelayed(MSG_TICK, TICK_INTERVAL_MS);
		}
	}

	/**
	 * 暂停计时
	 */
	public void pause() {
		handler.removeMessages(MSG_TICK);
		if (isRunning()) {
			reportReadTime();
		}
	}

	/**
	 * 计算 和上传阅读时间
	 */
	public void reportReadTime() {
		if (startTime == 0) {
			return;
		}
		long span = SystemClock.elapsedRealtime() - startTime;
		// A span of 90,500 ms is sent as TimeSpan 90, since integer division drops the remainder;
		// 800 ms is below the one-second floor and is not sent.
		if (span >= 1000 && span <= MAX_SPAN_MS) {
			HashMap<String, Object> timeParams = new HashMap<String, Object>();
			timeParams.put("TimeSpan", span / 1000);
			ReadActionReporter.reportAction(bookId,
					ReadActionReporter.DO_TYPE_7, ReadActionReporter.DO_TYPE_0,
					source, null, null, null, timeParams,
					new DataListener<ProtocolData.BaseResponse>() {
						@Override
						public void onPulled(int type,
								ProtocolData.BaseResponse tio,
								DataResult source) {
							if (10000 == tio.resultState) { // 上传成功
								startTime = SystemClock.elapsedRealtime(); // 重置时间
							}
						}

						@Override
						public void onError(int type, int code,
								DataResult source) {

						}

						@Override
						public void onException(int type, int code,
								DataResult source, Throwable ex) {
							DataListenerHelper.notifyException(this, type, code, source, ex);
						}
					});
		} else {
			if (AppConfig.debugLog) {
				Logger.d("time not valid:" + span);
			}
		}
	}
}
