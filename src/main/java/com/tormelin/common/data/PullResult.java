package com.tormelin.common.data;

/**
 * One pull's outcome, posted to DataPullHandler's looper: the data (2101) or the error code and
 * throwable (2102), with the listener that receives it.
 */
public class PullResult<T> {
    public DataSourceType type;
    public int tag;
    public T data;
    public int errorCode;
    public Throwable throwable;
    public DataResult dataResult;
    public DataListener<T> listener;

    public PullResult(DataSourceType type, int tag, T data, DataResult dataResult, DataListener<T> listener) {
        this.type = type;
        this.tag = tag;
        this.data = data;
        this.dataResult = dataResult;
        this.listener = listener;
    }

    public PullResult(DataSourceType type, int tag, int errorCode, DataResult dataResult, DataListener<T> listener) {
        this(type, tag, (T) null, dataResult, listener);
        this.errorCode = errorCode;
    }
}
