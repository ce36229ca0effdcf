/*
 * Prioritized callable carrying a data listener; cancelling drops the listener, so getListener
 * returns null from then on.
 */
package com.tormelin.common.data;

import com.tormelin.common.executor.PriorityCallable;

public abstract class DataTask<O> extends PriorityCallable<O> {

    private DataListener<O> listener;

    public DataTask(int priority, int sub, DataListener<O> _listener) {
        super(priority, sub);
        listener = _listener;
    }

    @Override
    public void cancel() {
        super.cancel();
        listener = null;
    }

    public DataListener<O> getListener() {
        return listener;
    }
}
