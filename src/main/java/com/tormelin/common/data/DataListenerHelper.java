/*
 * Static notification helpers: exceptions reach the listener as plain onError calls, and ignored
 * results notify nothing.
 */
package com.tormelin.common.data;

public final class DataListenerHelper {
    public static void notifyIgnored(DataListener dataListener, int protocolNumber, int errorCode, DataResult dataResult) {
    }

    public static void notifyException(DataListener dataListener, int protocolNumber, int errorCode, DataResult dataResult, Throwable e) {
        dataListener.onError(protocolNumber, errorCode, dataResult);
    }
}
