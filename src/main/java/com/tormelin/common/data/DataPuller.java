/*
 * Contract for loading typed data from a URL or a local cache file, either on a worker through the
 * submit methods, which return a Future, or on the calling thread through the pull methods.
 * Outcomes go to a DataListener or to the listener of a DataTask, alongside lifecycle calls for
 * cancelling and tearing down.
 */
package com.tormelin.common.data;

import java.util.concurrent.Future;

/**
 * 数据拉取器接口定义
 */
public interface DataPuller {

    /***
     * 异步获取数据
     */
    public <T> Future<?> submitPull(DataSourceType type, int tag, Class<T> cls, DataResult result, String url,
                                    boolean sendResult,
                                    DataListener<T> listener);

    public <T> Future<?> submitPullWithFile(DataSourceType type, int tag, String url, Class<T> dataType,
                                            DataResult dataResult, String filePath, DataListener<T> dataListener,
                                            boolean forceLoad, boolean checkNet);

    /***
     * 不必重新拉取，优化用到
     ***/
    public <T> Future<?> submitPullIfExpired(DataSourceType type, int tag, String url, Class<T> dataType,
                                             DataResult dataResult, String cacheFilePath,
                                             DataListener<T> dataListener, boolean doordiePull);

    /***
     * 同步获取数据
     */
    public <T> T pullSync(DataSourceType type, int tag, String url, Class<T> dataType,
                          DataResult dataResult, String cacheFilePath, DataTask<T> task);

    /***
     * 同步获取二进制数据
     */
    public <T> T pullSyncWithBytes(DataSourceType type, int tag, String url, Class<T> dataType,
                                   DataResult dataResult, String cacheFilePath, DataTask<T> task, byte[] bytes);

    /**
     * Same as pullSyncWithBytes with an extra result code; DataPullHandler hands that code to the
     * downloader when opening the URL.
     */
    public <T> T pullSyncWithBytesCode(DataSourceType type, int tag, String url, Class<T> dataType,
                                       DataResult dataResult, String cacheFilePath, DataTask<T> task, byte[] bytes, int resultCode);

    /**
     * In DataPullHandler, forceWrite caches the downloaded bytes to cacheFilePath even when the
     * decoded object reports no cache time.
     */
    public <T> T pullSyncWithFlag(DataSourceType type, int tag, String url, Class<T> dataType,
                                  DataResult dataResult, String cacheFilePath, DataTask<T> task, boolean forceWrite);

    public <T> Future<?> submitPullWithBytes(DataSourceType type, int tag, String url, Class<T> cls, DataResult result,
                                             String filePath, DataListener<T> listener, final byte[] bytes);

    /**
     * In DataPullHandler this pulls with no cache file, result holder or task, so nothing is
     * written to disk and no listener is told.
     */
    public <T> T pullCached(DataSourceType type, int tag, String url, Class<T> dataType);

    /**
     * Reads and decodes a cached file without using the network; DataPullHandler returns null when
     * nothing usable is there.
     */
    public <T> T loadFromFile(final DataSourceType type, final Class<T> dataType, final String filePath);

    public void finish();

    public void release();

    public void destroy();

    public void cancel();
}
