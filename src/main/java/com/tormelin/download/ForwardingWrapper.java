/*
 * Forwards each DownloadTaskClient call shown here to one wrapped task client, leaving arguments
 * and results as they are, and gives the same client to DownloadApiWrapper. Subclasses override
 * single methods to rewrite arguments before delegating. Any method a subclass leaves alone still
 * reaches the delegate unchanged, so a rewrite added in a subclass does not cover those calls.
 */
package com.tormelin.download;

import com.tormelin.common.ResultMessage2;
import com.tormelin.download.DownloadFactory.DownloadCallback;
import com.tormelin.download.DownloadFactory.ProgressListener;

import java.io.InputStream;

import org.w3c.dom.Document;

/**
 * Wrapper around a {@link DownloadTaskClient}.
 */
public class ForwardingWrapper<T extends ResultMessage2> extends DownloadApiWrapper<ResultMessage2> implements DownloadTaskClient<ResultMessage2> {

    /**
     * Held as a raw DownloadTaskClient; the class type parameter T is not used anywhere in this
     * class.
     */
    private DownloadTaskClient downloader;

    /**
     * Protected, so instances come from subclasses or from code in this package.
     */
    protected ForwardingWrapper(DownloadTaskClient downloader) {
        super(downloader);
        this.downloader = downloader;
    }

    @Override
    public String resolveUrl(String url, String path, int retryTimes, final ProgressListener progress) {
        return this.downloader.resolveUrl(url, path, retryTimes, progress);
    }

    @Override
    public Document loadXml(String tag, int retryTimes, ProgressListener progress) {
        return this.downloader.loadXml(tag, retryTimes, progress);
    }

    @Override
    public void downloadAsync(final String url, String fileName,
                               final DownloadCallback<DownloadPayload> callback, DownloadListener2 listener, int number) {
        this.downloader.downloadAsync(url, fileName, callback, listener, number);
    }

    @Override
    public void downloadToFile(String url, String fileName, DownloadCallback<DownloadPayload> callback, int retryTimes) {
        this.downloader.downloadToFile(url, fileName, callback, retryTimes);
    }

    /**
     * Returns the delegate's plain ResultMessage2; a subclass may narrow this to its own result
     * type.
     */
    @Override
    public ResultMessage2 fetch(String url, String path, boolean uriAsFileName, DownloadListener2 listener, int retryTimes) {
        return this.downloader.fetch(url, path, uriAsFileName, listener, retryTimes);
    }

    @Override
    public void downloadWithProgress(String url, String fileName, boolean uriAsFileName, DownloadCallback<Integer> callback, DownloadListener2 listener, int number) {
        this.downloader.downloadWithProgress(url, fileName, uriAsFileName, callback, listener, number);
    }

    @Override
    public InputStream openStream(String tag, int retryTimes, ProgressListener progress) {
        return this.downloader.openStream(tag, retryTimes, progress);
    }
}
