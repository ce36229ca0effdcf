/*
 * Declares a task-style download contract over DownloadApi whose fetch returns the ResultMessage2
 * subtype T. Results reach callers either directly or through DownloadFactory.DownloadCallback,
 * typed DownloadPayload for file downloads and Integer for downloadWithProgress, while
 * DownloadListener2 receives the events.
 */
package com.tormelin.download;

import com.tormelin.common.ResultMessage2;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * 下载相关service
 */
interface DownloadTaskClient<T extends ResultMessage2> extends DownloadApi<T> {

    String resolveUrl(String url, String prompt, int retry, DownloadFactory.ProgressListener listener);

    Document loadXml(String srcUrl, int connectTimeOut, DownloadFactory.ProgressListener listener);

    void downloadAsync(String url, String target, DownloadFactory.DownloadCallback<DownloadPayload> callback, DownloadListener2 listener, int retry);

    void downloadToFile(String url, String target, DownloadFactory.DownloadCallback<DownloadPayload> callback, int retry);

    T fetch(String url, String target, boolean bForceUpdate, DownloadListener2 listener, int connectTimeOut);

    void downloadWithProgress(String url, String target, boolean bForceUpdate, DownloadFactory.DownloadCallback<Integer> callback, DownloadListener2 listener, int retry);

    /**
     * Unlike DownloadClient.openStream, this takes a connect timeout and a progress listener and
     * declares no checked exception.
     */
    InputStream openStream(String url, int connectTimeOut, DownloadFactory.ProgressListener listener);
}
