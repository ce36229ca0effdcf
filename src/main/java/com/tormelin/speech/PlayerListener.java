/*
 * Callbacks for a position update and for the start, pause and finish of playback.
 */
package com.tormelin.speech;

public interface PlayerListener {

    void onProgress(int position);

    void onFinish();

    void onStart();

    void onPause();
}
