/*
 * Receives ad state changes as int codes, STATE_SHOWN or STATE_CLOSED.
 */
package com.tormelin.advertise;

public interface AdStateListener {
    int STATE_SHOWN = 1;
    int STATE_CLOSED = 2;

    void onStateChanged(int state);
}
