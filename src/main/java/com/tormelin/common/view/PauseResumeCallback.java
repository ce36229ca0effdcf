/*
 * Callback pair for signalling that something has paused or resumed.
 */
package com.tormelin.common.view;

public interface PauseResumeCallback {
	void onPause();
	
	void onResume();
}
