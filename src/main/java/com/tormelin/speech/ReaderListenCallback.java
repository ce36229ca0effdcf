package com.tormelin.speech;

import android.view.WindowManager;

import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.readfile.ChapterInfo;
import com.tormelin.bookread.text.textpanel.TextDraw;

import java.lang.ref.WeakReference;

/**
 * The reader's side of listen mode: keeps the screen on while listening, closes the listen panel,
 * shows the book's end and moves the page to where listening is. The reader creates it with its
 * text view and hands it the ListenController built with it.
 */
public class ReaderListenCallback implements PlayerCallback {
	private final WeakReference<TextViewerActivity> activityRef;
	private final TextDraw textDraw;
	private ListenController controller;

	public ReaderListenCallback(TextViewerActivity activity, TextDraw textDraw) {
		this.activityRef = new WeakReference<TextViewerActivity>(activity);
		this.textDraw = textDraw;
	}

	public void setController(ListenController controller) {
		this.controller = controller;
	}

	@Override
	public void resumeReading() {
		textDraw.setPlayBookMode(false);
	}

	@Override
	public void closeListenMenu() {
		if (controller != null) {
			controller.hidePanel(true);
		}
	}

	@Override
	public void onBookEnd(boolean showDialog) {
		textDraw.showBookEnd();
	}

	@Override
	public void onAudioPrepared() {
		if (activityRef.get() != null) {
			activityRef.get().hideWaiting();
		}
	}

	@Override
	public void onListenExit() {
		if (activityRef.get() != null) {
			activityRef.get().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void onListenStart(int position) {
		if (activityRef.get() != null) {
			activityRef.get().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
	}

	@Override
	public void refreshState() {
		textDraw.invalidate();
	}

	@Override
	public void refreshPanel() {
		if (controller != null && controller.isPanelShown()) {
			controller.refreshUi();
		}
	}

	@Override
	public void retryListen() {
		if (controller != null) {
			controller.startListen(true, false);
		}
	}

	/**
	 * percent is a share of the chapter shown, 0 to 1, as TextDraw.getReadPercent gives it.
	 */
	@Override
	public void seekToPercent(float percent) {
		ChapterInfo chapter = textDraw.getCurrentChapter();
		if (chapter != null) {
			textDraw.setChapter(chapter, (long) (percent * chapter.fileSize));
		}
	}
}
