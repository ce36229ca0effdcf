/*
 * Base listener that carries a priority value and routes onException and onError to
 * DataListenerHelper, leaving the other DataListener methods to subclasses.
 */
package com.tormelin.common.data;

public abstract class DataCallbackAdapter<T> implements DataListener<T> {

    public final static int LOAD_MODE_SYNC = 0;
    public final static int LOAD_MODE_ASYNC = 1;
    public final static int LOAD_MODE_CACHE = 2;

    private int priority;

    public DataCallbackAdapter(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return priority;
    }

    @Override
    public void onException(int tag, int code, DataResult result, Throwable throwable) {
        DataListenerHelper.notifyException(this, tag, code, result, throwable);
    }

    @Override
    public void onError(int tag, int code, DataResult result) {
        DataListenerHelper.notifyIgnored(this, tag, code, result);
    }
}
