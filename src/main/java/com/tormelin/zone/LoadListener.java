/*
 * Callback for a load, reporting percent progress and final success.
 */
package com.tormelin.zone;

public interface LoadListener {

	public void onSuccess();

	public void onProgress(int percent);

}
