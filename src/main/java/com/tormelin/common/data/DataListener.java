package com.tormelin.common.data;

/**
 * Request callbacks keyed by protocol number. The listeners here route onException to onError
 * through DataListenerHelper.
 */
public interface DataListener<T> {
	
    /**
     * request is successful
     * @param protocolNumber
     * @param data
     */
    void onPulled(int protocolNumber, T data, DataResult dataResult);

    /**
     * request is failed
     * @param protocolNumber
     * @param errorCode
     */
    void onError(int protocolNumber, int errorCode, DataResult dataResult);

    /**
     * 异常信息回调
     *
     * @param protocolNumber
     * @param errorCode
     * @param dataResult
     * @param e
     */
    void onException(int protocolNumber, int errorCode, DataResult dataResult, Throwable e);
}
