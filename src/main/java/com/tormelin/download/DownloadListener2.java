/*
 * Receives a download's start, integer progress, completion and cancellation events.
 */
package com.tormelin.download;

public interface DownloadListener2 {

    void onStart();

    void onProgress(int progress);

    void onComplete();

    void onCancel();
}
