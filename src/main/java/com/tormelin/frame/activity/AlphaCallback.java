/*
 * Listener with one callback that is handed an integer alpha value.
 */
package com.tormelin.frame.activity;

public interface AlphaCallback {
    void onAlphaChanged(int alpha);
}
