/*
 * A DataListener whose pulled and error results both end in onComplete for subclasses to override.
 * Exceptions go to DataListenerHelper.notifyException and don't reach onComplete from here.
 */
package com.tormelin.common.data;

/**
 * 占坑类
 * 用于实现callback部分无用
 *
 */
public class SimpleCallback<T> implements DataListener<T> {

    @Override
    public void onPulled(int what, T data, DataResult result) {

        // The pulled data and result are ignored; only completion is signalled.
        onComplete();
    }

    @Override
    public void onException(int flag, int what, DataResult result, Throwable t) {
        DataListenerHelper.notifyException(this, flag, what, result, t);
    }

    @Override
    public void onError(int flag, int what, DataResult result) {
        onComplete();
    }

    public void onComplete() {
    }

}
