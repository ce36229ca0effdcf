/*
 * Keeps the binder handed over when the voice service connects and exposes it as a PlayerControl.
 */
package com.tormelin.realvoice.service;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

public class VoiceServiceConnection implements ServiceConnection {

    IBinder binder;

    /**
     * Returns null before any connection, and whenever the stored binder does not implement
     * PlayerControl.
     */
    public PlayerControl getService() {
        if (binder instanceof PlayerControl) {
            return (PlayerControl) binder;
        }
        return null;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        this.binder = service;
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {

    }
}
