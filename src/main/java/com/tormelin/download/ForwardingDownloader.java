/*
 * Passes stream, URL, document and fetch calls straight through to one wrapped DownloadClient,
 * leaving every argument and return value unchanged. The same client is also given to the
 * DownloadApiWrapper constructor, so the superclass and these overrides act on a single delegate.
 */
package com.tormelin.download;

import com.tormelin.common.ResultMessage2;
import com.tormelin.download.DownloadFactory.DownloadCallback;
import com.tormelin.download.DownloadFactory.ProgressListener;

import java.io.IOException;
import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Wrapper around a {@link DownloadClient}.
 */
public class ForwardingDownloader<T extends ResultMessage2> extends DownloadApiWrapper<ResultMessage2> implements DownloadClient<ResultMessage2> {

    /**
     * Kept with the narrower type T so fetch can hand back the delegate's result as T without a
     * cast.
     */
    private DownloadClient<T> downloader;

    public ForwardingDownloader(DownloadClient<T> downloader) {
        super(downloader);
        this.downloader = downloader;
    }

    @Override
    public InputStream openStream(String tag, int retryTimes) throws IOException {
        return this.downloader.openStream(tag, retryTimes);
    }

    @Override
    public String resolveUrl(String url, String path, int retryTimes, final ProgressListener progress) {
        return this.downloader.resolveUrl(url, path, retryTimes, progress);
    }

    @Override
    public void getStreamAsync(String tag, DownloadCallback<InputStream> callback, int retryTimes) {
        this.downloader.getStreamAsync(tag, callback, retryTimes);
    }

    @Override
    public Document getDocument(String tag, int retryTimes) {
        return this.downloader.getDocument(tag, retryTimes);
    }

    /**
     * Returns T although the class implements DownloadClient<ResultMessage2>; this compiles
     * because T extends ResultMessage2.
     */
    @Override
    public T fetch(String url, String path, boolean uriAsFileName, int retryTimes, ProgressListener progress) {
        return this.downloader.fetch(url, path, uriAsFileName, retryTimes, progress);
    }

}
