/*
 * Declares one no-argument callback method, onFinished.
 */
package com.tormelin.analytics;

public interface CompletionCallback {
    void onFinished();
}
