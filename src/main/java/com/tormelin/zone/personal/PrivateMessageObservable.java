/*
 * Singleton observable, created lazily on the first getInstance call, that stores the action of
 * the last read private message and notifies observers.
 */
package com.tormelin.zone.personal;

import java.util.Observable;

/**
 * 观察私信
 */
public class PrivateMessageObservable extends Observable {

    private static PrivateMessageObservable sInstance;
    private String readMsgNdAction = "";

    private PrivateMessageObservable() {
    }

    public static PrivateMessageObservable getInstance() {
        if (sInstance == null) {
            sInstance = new PrivateMessageObservable();
        }
        return sInstance;
    }

    public String getReadNdAction() {
        return this.readMsgNdAction;
    }

    public void notifyReadMsg(String ndAction) {
        this.readMsgNdAction = ndAction;

        // Without setChanged, java.util.Observable's notifyObservers does nothing. Observers
        // receive a null argument and read the action through getReadNdAction.
        setChanged();
        notifyObservers();
    }
}
