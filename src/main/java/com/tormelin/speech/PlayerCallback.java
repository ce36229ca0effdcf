package com.tormelin.speech;

/**
 * Playback lifecycle events; onSeek receives the new position.
 */
public interface PlayerCallback {
	void onStart();

	void onStop();

	void onResume();

	void onSeek(int position);

	void onBuffering(boolean on);

	void onPrepared();

	void onComplete();

	void onRelease();

	void onSpeedChanged(float speed);

	void onNext();

	void onPrevious();

	void onPause();
}
