/*
 * Base for reader screens: it holds the TextPaginator and TtsCallback it is given and offers
 * helpers that reach the activity through activityRef, each doing nothing, or returning false or
 * null, once the activity is gone.
 */
package com.tormelin.speech;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;

import com.tormelin.BaseActivity;
import com.tormelin.download.DownloadData;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.tts.TtsCallback;
import com.tormelin.zone.ndaction.NdActionDispatcher;

public class ReaderScreen extends BasePlayer {

	public static interface Callback {
		void onProgress(int progress);

		void onPageTurn();
	}

	protected TextPaginator paginator;// 章节
	protected TtsCallback pageStyle;// 回调

	public ReaderScreen(BaseActivity activity) {
		super(activity);
	}

	@Override
	public void setPaginator(TextPaginator paginator) {
		this.paginator = paginator;
	}

	@Override
	public void setTtsCallback(TtsCallback playerCallback) {
		pageStyle = playerCallback;
	}

	protected final void showDownloadAction(boolean withOpenEnable,
			DownloadData downloadData) {
		if (null != activityRef.get()) {
			NdActionDispatcher.downloadFromData(activityRef.get(),
					withOpenEnable, downloadData);
		}
	}

	protected final boolean hasPackage(String packageName) {
		if (null != activityRef.get()) {
			return AppUtils.isAppInstalled(activityRef.get(), packageName);
		}
		return false;
	}

	/**
	 * Returns the sticky Intent from registerReceiver, or null when there is no activity or
	 * registration throws.
	 */
	protected final Intent registerReceiverSafely(BroadcastReceiver receiver,
			IntentFilter intentFilter) {
		if (null != activityRef.get()) {
			try {
				return activityRef.get().registerReceiver(receiver,
						intentFilter);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Failures are printed and swallowed, so this may be called for a receiver that was never
	 * registered.
	 */
	protected final void unregisterReceiverSafely(BroadcastReceiver receiver) {
		if (null != activityRef.get()) {
			try {
				activityRef.get().unregisterReceiver(receiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public TextPaginator getPlaylist() {
		return paginator;
	}
}
