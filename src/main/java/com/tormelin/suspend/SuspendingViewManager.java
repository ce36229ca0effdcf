/*
 * Process-wide registry that forwards show and hide events to every registered SuspendingViewBase,
 * in registration order.
 */
package com.tormelin.suspend;

import java.util.ArrayList;
import java.util.List;

public class SuspendingViewManager {

    private static volatile SuspendingViewManager instance;

    private List<SuspendingViewBase> listeners = new ArrayList<>();

    private SuspendingViewManager() {

    }

    /**
     * Double-checked locking; the volatile field makes the fully constructed object visible to
     * other threads.
     */
    public static SuspendingViewManager getInstance() {
        if (instance == null) {
            synchronized (SuspendingViewManager.class) {
                if (instance == null) {
                    instance = new SuspendingViewManager();
                }
            }
        }
        return instance;
    }

    public void register(SuspendingViewBase listener) {
        if (listeners == null) {
            return;
        }
        if (listener == null) {
            return;
        }
        // Null is ignored but duplicates are not: a view registered twice gets each event twice
        // and needs two unregister calls.
        listeners.add(listener);
    }

    public void unregister(SuspendingViewBase listener) {
        if (listeners == null) {
            return;
        }
        listeners.remove(listener);
    }

    public void notifyShow(){
        if (listeners == null) {
            return;
        }
        // The list is unsynchronized; registering or unregistering from inside onShow or onHide
        // throws ConcurrentModificationException.
        for (SuspendingViewBase listener: listeners) {
            listener.onShow();
        }
    }

    public void notifyHide(){
        if (listeners == null) {
            return;
        }
        for (SuspendingViewBase listener: listeners) {
            listener.onHide();
        }
    }

}
