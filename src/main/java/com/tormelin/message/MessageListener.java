/*
 * Receives each PushMessage that the Firebase service dispatches through MessageGlobals.
 */
package com.tormelin.message;

public interface MessageListener {

    void onMessage(PushMessage msg);
}
