package com.tormelin.speech;

/**
 * What listen mode asks of the reader around it; onListenStart receives the start position and
 * seekToPercent a fraction of the book.
 */
public interface PlayerCallback {
	void resumeReading();

	void closeListenMenu();

	void onBookEnd(boolean showDialog);

	void onAudioPrepared();

	void onListenExit();

	void onListenStart(int position);

	void refreshState();

	void refreshPanel();

	void retryListen();

	void seekToPercent(float percent);
}
