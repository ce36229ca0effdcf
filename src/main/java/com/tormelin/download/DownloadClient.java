/*
 * Declares the download client contract on top of DownloadApi, with fetch returning the
 * ResultMessage2 subtype T; members marked @Override re-declare DownloadApi methods, and
 * resolveUrl and fetch are added here.
 */
package com.tormelin.download;

import com.tormelin.common.ResultMessage2;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * 下载相关service
 */
interface DownloadClient<T extends ResultMessage2> extends DownloadApi<T> {

    @Override
    InputStream openStream(String url, int retry) throws IOException;

    String resolveUrl(String url, String prompt, int retry, DownloadFactory.ProgressListener listener);

    @Override
    void getStreamAsync(String url, DownloadFactory.DownloadCallback<InputStream> callback, int retry);

    @Override
    Document getDocument(String url, int retry);

    T fetch(String url, String target, boolean bForceUpdate, int connectTimeOut, DownloadFactory.ProgressListener listener);
}
