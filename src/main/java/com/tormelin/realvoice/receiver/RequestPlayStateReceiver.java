/*
 * Sends a broadcast that asks for the current playback state. Subclasses supply onReceive.
 */
package com.tormelin.realvoice.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class RequestPlayStateReceiver extends BroadcastReceiver {

    public static final String ACTION_REQUEST_STATE = "com.tormelin.media.request.state";
    public static final String EXTRA_OPERA = "com.tormelin.media.request.opera";
    public static final String EXTRA_ID = "com.tormelin.media.request.id";

    /**
     * Opera 0 asks without a particular id, and opera 1 carries the id in EXTRA_ID. Both are
     * implicit broadcasts with no target package.
     */
    public static void sendRequest(Context context) {
        Intent intent = new Intent(ACTION_REQUEST_STATE);
        intent.putExtra(EXTRA_OPERA, 0);
        context.sendBroadcast(intent);
    }

    public static void sendRequestWithId(Context context, String id) {
        Intent intent = new Intent(ACTION_REQUEST_STATE);
        intent.putExtra(EXTRA_OPERA, 1);
        intent.putExtra(EXTRA_ID, id);
        context.sendBroadcast(intent);
    }
}
