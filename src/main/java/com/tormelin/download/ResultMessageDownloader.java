/*
 * Wraps a DownloadClient so that each file path is first turned into a storage path and each
 * ResultMessage2 result is converted to a ResultMessage. Methods not overridden here go through
 * ForwardingDownloader with the caller's arguments unchanged.
 */
package com.tormelin.download;

import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.AppUtil;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ResultMessage2;
import com.tormelin.download.DownloadFactory.DownloadCallback;
import com.tormelin.download.DownloadFactory.ProgressListener;

/**
 * Wrapper around a {@link DownloadClient}.
 */
public class ResultMessageDownloader extends ForwardingDownloader<ResultMessage> {

    /**
     * Same object as the superclass's delegate, held as a raw type.
     */
    private DownloadClient downloader;

    protected ResultMessageDownloader(DownloadClient downloader) {
        super(downloader);
        this.downloader = downloader;
    }

    private ResultMessage toResultMessage(ResultMessage2 result) {
        return new ResultMessage(result);
    }

    @Override
    public ResultMessage fetchSync(String url, String path, int retryTimes) {
        String localPath = encodeUrl(path);
        ResultMessage2 result = downloader.fetchMessage(url, localPath, false, retryTimes);
        // A new ResultMessage is built from each delegate result.
        return toResultMessage(result);
    }

    @Override
    public ResultMessage fetchMessage(final String url, String path, boolean uriAsFileName, int retryTimes) {
        String localPath = encodeUrl(path);
        // Calls the delegate's fetch rather than its fetchMessage, with no progress listener.
        ResultMessage2 result = downloader.fetch(url, localPath, uriAsFileName, retryTimes, null);
        return toResultMessage(result);
    }

    @Override
    public ResultMessage fetch(String url, String path, boolean uriAsFileName, int retryTimes, ProgressListener progress) {
        String localPath = encodeUrl(path);
        ResultMessage2 result = downloader.fetch(url, localPath, uriAsFileName, retryTimes, progress);
        return toResultMessage(result);
    }

    @Override
    public void submitAsync(final String url, String path, boolean uriAsFileName, DownloadCallback<Integer> callback, int retryTimes) {
        String localPath = encodeUrl(path);
        downloader.submitAsync(url, localPath, uriAsFileName, callback, retryTimes);
    }

    private String encodeUrl(String path) {
        // Strips characters that are illegal in file names, then asks StorageUtils for a path,
        // passing the long 20971520, computed as 20 * 1024 * 1024.
        String fileName = AppUtil.removeIllegalFileChars(path);
        return StorageUtils.getFilePath(fileName, 20 * 1024 * 1024L);
    }

    @Override
    public void downloadToFileAsync(String url, String fileName,
                                   final DownloadCallback<Integer> callback, int number) {
        String localPath = encodeUrl(fileName);
        // fileName is rewritten the same way as the other paths before the delegate sees it.
        downloader.downloadToFileAsync(url, localPath, callback, number);
    }

    /**
     * Does the same as submitAsync; the path is rewritten once before the delegate's submitAsync
     * is called.
     */
    public void downloadEncoded(final String url, String path, boolean uriAsFileName, final DownloadCallback<Integer> callback, final int number) {
        String localPath = encodeUrl(path);
        downloader.submitAsync(url, localPath, uriAsFileName, callback, number);
    }
}
