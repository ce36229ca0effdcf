/*
 * Wraps a DownloadTaskClient so that the file path of each overridden download call is rewritten
 * with encodeUrl before delegating, and results come back as ResultMessage. Calls not overridden
 * here, such as downloadAsync and downloadToFile, reach the delegate through ForwardingWrapper
 * with their file name unchanged.
 */
package com.tormelin.download;

import android.text.TextUtils;

import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.ResultMessage;
import com.tormelin.common.ResultMessage2;
import com.tormelin.download.DownloadFactory.DownloadCallback;
import com.tormelin.mainutil.AppUtils;

/**
 * Wrapper around a {@link DownloadTaskClient}.
 */
public final class SecureResultDownloader extends ForwardingWrapper<ResultMessage> {

    /**
     * Same object as ForwardingWrapper's delegate, held as a raw type.
     */
    private DownloadTaskClient downloader3;

    protected SecureResultDownloader(DownloadTaskClient downloader3) {
        super(downloader3);
        this.downloader3 = downloader3;
    }

    /**
     * Each call builds a new ResultMessage from the delegate's result.
     */
    private ResultMessage toResultMessage(ResultMessage2 result) {
        return new ResultMessage(result);
    }

    private String encodeUrl(String url) {
        // Applied to file paths, not URLs: AppUtils.decodeRegex transforms the value, and
        // StorageUtils.getWritablePath turns it into a path.
        return StorageUtils.getWritablePath(AppUtils.decodeRegex(url));
    }

    @Override
    public void downloadWithProgress(String url, String fileName,
                                     boolean uriAsFileName, DownloadCallback<Integer> callback,
                                     DownloadListener2 listener, int number) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("URL is null");
        }

        UrlParamUtils.checkBookId(url);
        String localPath = encodeUrl(fileName);
        downloader3.downloadWithProgress(url, localPath, uriAsFileName, callback, listener, number);
    }

    @Override
    public ResultMessage fetchSync(String url, String path, int retryTimes) {
        String localPath = encodeUrl(path);
        // Uses the delegate's fetchSync, whereas ResultMessageDownloader goes to fetchMessage.
        ResultMessage2 result = downloader3.fetchSync(url, localPath, retryTimes);
        return toResultMessage(result);
    }

    @Override
    public ResultMessage fetchMessage(final String url, String path, boolean uriAsFileName, int retryTimes) {
        String localPath = encodeUrl(path);
        ResultMessage2 result = downloader3.fetchMessage(url, localPath, uriAsFileName, retryTimes);
        return toResultMessage(result);
    }

    @Override
    public ResultMessage fetch(String url, String path, boolean uriAsFileName, DownloadListener2 listener, int retryTimes) {
        String localPath = encodeUrl(path);
        ResultMessage2 result = downloader3.fetch(url, localPath, uriAsFileName, listener, retryTimes);
        return toResultMessage(result);
    }

    @Override
    public void submitAsync(final String url, String path, boolean uriAsFileName, DownloadCallback<Integer> callback, int retryTimes) {
        String localPath = encodeUrl(path);
        downloader3.submitAsync(url, localPath, uriAsFileName, callback, retryTimes);
    }

    @Override
    public void downloadToFileAsync(String url, String fileName,
                                   final DownloadCallback<Integer> callback, int number) {
        String localPath = encodeUrl(fileName);
        downloader3.downloadToFileAsync(url, localPath, callback, number);
    }

}
