/*
 * Decodes raw bytes into typed data and reports each result's cache lifetime per data source.
 */
package com.tormelin.common.data;

public interface DataCodec<T> {

    T decode(Class<T> clazz, byte[] bytes) throws Exception;

    long getCacheTime(DataSourceType dataSourceType, T data);

}
