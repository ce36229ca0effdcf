/*
 * Tracks reading time for one book in the text viewer and sends it to the server, and also reports
 * the book as opened when constructed. startTiming records a start instant; flushReadTime or
 * commitElapsed turns the time since then into whole seconds and sends it. A response with
 * resultState 10000 moves startTime to now, so the next commit covers only newly read time. The
 * committing flag stops a second commit while one is in flight. requestChapterPopup asks once per
 * chapter index whether a reward dialog should show, and shows it on the weakly held activity if
 * that activity still exists.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.os.SystemClock;

import com.tormelin.AppConfig;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.data.DataListener;
import com.tormelin.common.data.DataListenerHelper;
import com.tormelin.common.data.DataResult;
import com.tormelin.common.data.DataSourceType;
import com.tormelin.common.data.NetDataManager;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.netprotocol.parser.CountLinkHashMap;

import java.lang.ref.WeakReference;

public class ReadTimeTracker2 {

	private static final String SEPARATOR = ",";

	/**
	 * Chapter indices already sent to requestChapterPopup; an index is stored before its request
	 * goes out, so each chapter is asked about at most once per tracker, even if that request
	 * fails.
	 */
	private CountLinkHashMap reportedChapters;
	public static final int TIME_COMMIT_PROTOCOL = 50043;
	/**
	 * 12 hours in milliseconds, 43,200,000, which still fits in int arithmetic; commitElapsed
	 * drops any longer interval.
	 */
	public static final long MAX_VALID_DURATION = 12 * 60 * 60 * 1000;
	/**
	 * elapsedRealtime value in ms at which the current interval began; a value of 0 or less means
	 * timing has not started, and commitElapsed then does nothing.
	 */
	long startTime;
	private String bookId;
	/**
	 * Set by sendReadTime and cleared in onPulled and onError; while it is true, commitElapsed
	 * returns without sending.
	 */
	boolean committing = false;
	/**
	 * The tracker does not keep the activity reachable, so the popup callback checks for null
	 * before showing anything.
	 */
	private final WeakReference<TextViewerActivity> activityRef;

	public ReadTimeTracker2(TextViewerActivity activity, String bookId) {
		reportedChapters = new CountLinkHashMap();
		activityRef = new WeakReference<TextViewerActivity>(activity);
		// Only the stored field is normalised; reportBookOpen gets the raw argument and returns
		// early if StringUtil.isEmpty reports it empty.
		this.bookId = bookId == null ? "" : bookId;

		reportBookOpen(bookId);
	}

	private void showPopup(Activity activity,
			final ProtocolData.Response_3907 response) {
		// A dialog that is still showing is reused and only gets the new response data; a hidden
		// one is dismissed and replaced, and exceptions from dismiss are ignored.
		if (popup != null) {
			if (popup.isShowing()) {
				popup.setRewardData(response);
				return;
			} else {
				try {
					popup.dismiss();
					popup = null;
				} catch (Throwable e) {
				}
			}
		}
		popup = new RewardDialog2(activity, response);
		popup.show();
	}

	private RewardDialog2 popup;

	/**
	 * Sends request 50051 with BookId alone; the response is only logged and changes no tracker
	 * state.
	 */
	private void reportBookOpen(String bookId2) {
		if (StringUtil.isEmpty(bookId2)) {
			return;
		}
		DataListener callback = new DataListener<ProtocolData.BaseResponse>() {

			@Override
			public void onPulled(int requestId, ProtocolData.BaseResponse response,
					DataResult extra) {
				if (10000 != response.resultState) {
					Logger.d("reading time commit fail!:" + response.errMsg);
				}
			}

			@Override
			public void onException(int requestId, int errorCode,
					DataResult result, Throwable e) {
				DataListenerHelper.notifyException(this, requestId, errorCode,
						result, e);
			}

			@Override
			public void onError(int requestId, int errorCode, DataResult result) {
				Logger.d("reading time commit fail!:" + errorCode);
			}
		};
		NetWriter nw = new NetWriter();
		nw.append("BookId", bookId2);
		String url = nw.url(50051);
		new NetDataManager().pullData(DataSourceType.ACT, 50051, url,
				ProtocolData.BaseResponse.class, null, null, callback, true);
	}

	private void sendReadTime(String bookId2, int seconds) {
		committing = true;

		DataListener callback = new DataListener<ProtocolData.BaseResponse>() {

			@Override
			public void onPulled(int requestId, ProtocolData.BaseResponse response,
					DataResult extra) {
				committing = false;
				if (10000 == response.resultState) {
					startTime = SystemClock.elapsedRealtime();
					if (AppConfig.debugLog)
						Logger.d("reading time commit succeed!");
				} else {
					if (AppConfig.debugLog)
						Logger.d("reading time commit fail!:"
								+ response.errMsg);
				}
			}

			@Override
			public void onException(int requestId, int errorCode,
					DataResult result, Throwable e) {
				DataListenerHelper.notifyException(this, requestId, errorCode,
						result, e);
			}

			@Override
			public void onError(int requestId, int errorCode, DataResult result) {
				committing = false;
				if (AppConfig.debugLog)
					Logger.d("reading time commit fail!:" + errorCode);
			}
		};
		NetWriter nw = new NetWriter();
		nw.append("BookId", bookId2);
		// The same seconds value goes out under both the "Times" and "Time" keys.
		nw.append("Times", seconds);
		nw.append("Time", seconds);

		NetDataManager ndm = new NetDataManager();
		String url = nw.url(TIME_COMMIT_PROTOCOL);
		ndm.pullData(DataSourceType.ACT, TIME_COMMIT_PROTOCOL, url,
				ProtocolData.BaseResponse.class, null, null, callback, true);

	}

	public void dismissPopup() {
		if (popup != null) {
			try {
				popup.dismiss();
			} catch (Throwable e) {
			}
			popup = null;
		}
	}

	public void flushReadTime() {
		commitElapsed();
	}

	public void startTiming() {
		startTime = SystemClock.elapsedRealtime();
	}

	/**
	 * The dialog appears only when resultState is 10000, isShow is set and the activity is still
	 * alive; onError is left empty.
	 */
	public void requestChapterPopup(ChapterInfo chapterInfo) {
		if (chapterInfo == null)
			return;
		if (reportedChapters.containsKey(chapterInfo.chapterIndex)) {
			return;
		}
		reportedChapters.put(chapterInfo.chapterIndex, 1);
		NetDataManager ndm = new NetDataManager();
		NetWriter nw = new NetWriter();
		nw.append("ChapterIndex", chapterInfo.chapterIndex);
		nw.append("bookId", chapterInfo.bookId);
		String url = nw.url(3907);
		DataListener callback = new DataListener<ProtocolData.Response_3907>() {

			@Override
			public void onPulled(int requestId,
					ProtocolData.Response_3907 response, DataResult extra) {
				if (10000 == response.resultState) {
					if (response.isShow) {
						TextViewerActivity activity = activityRef.get();
						if (activity != null) {
							showPopup(activity, response);
						}
					}
				}

			}

			@Override
			public void onException(int requestId, int errorCode,
					DataResult result, Throwable e) {
				DataListenerHelper.notifyException(this, requestId, errorCode,
						result, e);
			}

			@Override
			public void onError(int requestId, int errorCode, DataResult result) {
			}
		};
		ndm.pullData(DataSourceType.ACT, 3907, url, ProtocolData.Response_3907.class,
				null, null, callback, true);

	}

	/**
	 * Example: startTime 5,000 and now 95,500 give 90,500 ms, sent as 90 seconds. An interval
	 * under 1 s or over 12 h returns without sending and keeps startTime, so later calls keep
	 * measuring from the same start until startTiming runs again.
	 */
	public void commitElapsed() {
		if (startTime <= 0)
			return;
		if (committing)
			return;
		long elapsed = SystemClock.elapsedRealtime() - startTime;
		if (elapsed < 1000 || elapsed > MAX_VALID_DURATION) {
			// do not report time less than 1s or more than 12 hours.
			if (AppConfig.debugLog)
				Logger.d("time not valid:" + elapsed);
			return;
		}
		// Integer division drops the leftover milliseconds; elapsed is at most 43,200,000 here, so
		// the cast cannot overflow.
		int seconds = (int) (elapsed / 1000);
		try {
			sendReadTime(bookId, seconds);
		} catch (Throwable e) {
			Logger.d(e);

		}

	}

}
