package com.tormelin;

import android.os.Handler;
import android.os.Message;

import com.tormelin.changdulib.util.Logger;

/**
 * Set as the callback of ActivityThread's main handler on Android 5.0 to 7.1. It lets that handler
 * do its own work on each message and keeps the exceptions those releases throw for components
 * that are already gone (e.g. a pause or stop reaching a destroyed activity) from killing the app.
 */
public class HandlerCallbackFix implements Handler.Callback {

    @Override
    public boolean handleMessage(Message msg) {
        try {
            msg.getTarget().handleMessage(msg);
        } catch (Throwable e) {
            Logger.logException(e);
        }
        return true;
    }
}
