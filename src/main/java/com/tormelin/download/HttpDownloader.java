/*
 * Sends every request as an HTTP POST through a dynamic proxy over an OkHttpRequester and hands
 * the response on. getResultAsync is the shared core and, despite its name, runs on the caller's
 * thread: it opens the stream, reads it into a DownloadPayload, calls the callback, then closes
 * the stream. Other methods either wrap that callback to turn the payload into bytes, text, a
 * stream or a Document, or capture the outcome in a local holder and return it. The capture works
 * because the callback has already run. File downloads go through saveToFile. Retry-count
 * arguments are carried along but not read here.
 */
package com.tormelin.download;

import android.content.Context;
import android.text.TextUtils;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.common.ResultMessage2;
import com.tormelin.download.DownloadFactory.DownloadCallback;
import com.tormelin.download.DownloadFactory.ProgressListener;
import com.tormelin.download.url.UrlProxyListener;
import com.tormelin.request.UrlHelper;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Proxy;

import org.w3c.dom.Document;

public class HttpDownloader<T extends ResultMessage2> extends DownloadFactory.BaseDownloadTask<ResultMessage2> implements DownloadTaskClient<ResultMessage2> {

    /**
     * Every network call goes through this proxy, so each call first passes HostRetryHandler,
     * which holds the OkHttpRequester and urlBuilder.
     */
    HttpRequester httpApi;

    private final UrlProxyListener urlBuilder;

    protected HttpDownloader(Context context, UrlProxyListener urlBuilder) {
        super(context);
        this.urlBuilder = urlBuilder;
        OkHttpRequester target = new OkHttpRequester();
        HostRetryHandler invocationHandler = new HostRetryHandler(target, urlBuilder);

        // The proxy implements only the interfaces OkHttpRequester declares directly, so the cast
        // works only while HttpRequester is one of them.
        httpApi = (HttpRequester) Proxy.newProxyInstance(HttpRequester.class.getClassLoader(), OkHttpRequester.class.getInterfaces(), invocationHandler);
    }

    // Requests are sent as form-encoded POSTs.
    private InputStream openPostStream(final String url) throws IOException {
        // Headers come from buildClientInfoHeaders for this URL and the body from
        // getResponseBody(); every request in this class is sent from here.
        return httpApi.post(url, buildClientInfoHeaders(url), "application/x-www-form-urlencoded", getResponseBody());
    }

    /**
     * Writes the response body to path and reports the outcome twice: in perform's code (0
     * success, -9 failure) and through callback. An empty URL returns at once with neither
     * touched, so fetch's result stays at -90. listener and number are not read.
     */
    public void saveToFile(String url, String path, boolean uriAsFileName, DownloadCallback<Integer> callback, DownloadListener2 listener, int number, ResultMessage2 perform) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        UrlHelper.ensureFile(path, uriAsFileName);

        InputStream inputStream = null;
        try {
            inputStream = openPostStream(url);
            // Success is reported only after the whole body is written; an exception from either
            // the request or the write goes to the catch and is reported as -9.
            StreamUtil.writeToFile(inputStream, path);
            // 判断下载成功
            if (perform != null) {
                perform.setCode(0);
            }

            if (callback != null) {
                callback.onSuccess(0, url);
            }
        } catch (Exception e) {
            e.printStackTrace();

            if (perform != null) {
                perform.setCode(-9);
            }

            if (callback != null) {
                callback.onError(-9, e);
            }

        } finally {
            StreamUtil.closeQuietly(inputStream);
        }
    }

    /**
     * Returns the whole response body as bytes. output is filled inside the callback, which
     * getResultAsync runs before returning, so the data is ready here; on failure it is never set.
     * Error details go only to wrapper, which is not returned.
     */
    public byte[] downloadBytes(final String url, int retryTimes, ProgressListener progress) {
        final DownloadPayload output = new DownloadPayload();
        final ResultMessage2 wrapper = new ResultMessage2(-90);
        wrapper.setCode(0);

        DownloadCallback<DownloadPayload> cd = new DownloadCallback<DownloadPayload>() {
            @Override
            public void onStart(int contentLength) {
                super.onStart(contentLength);
                if (progress != null) {
                    // Runs only when onStart is called, and getResultAsync in this class does not
                    // call it.
                    progress.onUpdate(contentLength);
                }
            }

            @Override
            public void onSuccess(DownloadPayload result, String tag) {
                output.setData(result.getData());
                wrapper.setCode(0);
            }

            @Override
            public void onError(int code, Exception e) {
                wrapper.setCode(-9);
                wrapper.setMessage(String.valueOf(code));
                wrapper.exception = e;
            }
        };

        getResultAsync(url, cd, retryTimes);

        return output.getData();
    }

    @Override
    public InputStream openStream(final String url, int retryNum) throws IOException {
        // retryNum is not read; the caller gets the live network stream and must close it.
        return openPostStream(url);
    }

    @Override
    public void getStreamAsync(String tag, DownloadCallback<InputStream> callback, int retryTimes) {
        final DownloadCallback<DownloadPayload> target = new DownloadCallback<DownloadPayload>() {
            @Override
            public void onStart(int contentLength) {
                super.onStart(contentLength);
            }

            @Override
            public void onError(int code, Exception e) {
                if (callback != null) {
                    callback.onError(code, e);
                }
            }

            @Override
            public void onSuccess(DownloadPayload result, String tag) {
                if (callback != null) {
                    byte[] data = result != null ? result.getData() : null;
                    if (data != null && data.length > 0) {
                        // The body is already in memory, so this stream reads a byte array, not
                        // the connection that getResultAsync closes once this returns.
                        callback.onSuccess(new BufferedInputStream(new ByteArrayInputStream(data)), tag);
                    } else {
                        // A null payload, null data and a zero-length body all become onError(-9)
                        // instead of an empty stream.
                        callback.onError(-9, new IOException("Empty response body"));
                    }
                }
            }
        };

        getResultAsync(tag, target, retryTimes);
    }

    @Override
    public Document getDocument(String url, int retryTimes) {
        // Goes to loadXml, then openStream and downloadBytes, so the whole body is buffered before
        // parsing.
        return loadXml(url, retryTimes, null);
    }

    @Override
    public void downloadAsync(String tag, String path, DownloadCallback<DownloadPayload> callback, DownloadListener2 listener, int number) {
        if (TextUtils.isEmpty(tag)) {
            throw new NullPointerException("URL is null");
        }

        InputStream inputStream = null;
        try {
            inputStream = openPostStream(tag);
            DownloadPayload output = readResponse(inputStream);
            // 判断下载成功
            if (callback != null) {
                callback.onSuccess(output, tag);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(-9, e);
            }
        } finally {
            StreamUtil.closeQuietly(inputStream);
        }
    }

    @Override
    public ResultMessage2 fetchMessage(String url, String path, boolean uriAsFileName, int retryTimes) {
        return fetch(url, path, uriAsFileName, null, retryTimes);
    }

    @Override
    public Document loadXml(String url, int retryTimes, ProgressListener progress) {
        // When the download fails, openStream returns null and parseDocument is given that null.
        return parseDocument(openStream(url, retryTimes, progress));
    }

    @Override
    public void fetchStringAsync(String url, DownloadCallback<String> callback, int number) {
        getStringAsync(url, "UTF-8", callback, number);
    }

    @Override
    public void submitAsync(final String url, final String fileName, boolean uriAsFileName, final DownloadCallback<Integer> callback, final int number) {
        // Reaches saveToFile with no ResultMessage2, so callback alone hears the outcome.
        downloadWithProgress(url, fileName, uriAsFileName, callback, null, number);
    }

    @Override
    public void getDocumentAsync(final String url, final DownloadCallback<Document> callback, final int number) throws Exception {
        final DownloadCallback<DownloadPayload> target = new DownloadCallback<DownloadPayload>() {
            @Override
            public void onStart(int contentLength) {
                super.onStart(contentLength);
            }

            @Override
            public void onError(int code, Exception e) {
                callback.onError(code, e);
            }

            @Override
            public void onSuccess(DownloadPayload result, String tag) {
                byte[] data = result.getData();
                // When the payload has no data, no callback method runs.
                if (data != null) {
                    BufferedInputStream in = null;
                    try {
                        ByteArrayInputStream inputStream = new ByteArrayInputStream(data);
                        in = new BufferedInputStream(inputStream);

                        Document doc = parseDocument(in);
                        callback.onSuccess(doc, tag);
                    } catch (Throwable e) {
                        Logger.d(e);
                        callback.onError(-9, e instanceof Exception ? (Exception) e : new Exception(e));
                    } finally {
                        StreamUtil.closeQuietly(in);
                    }
                }
            }
        };

        getResultAsync(url, target, number);
    }

    @Override
    public void downloadToFileAsync(final String url, String fileName,
                                    final DownloadCallback<Integer> callback, int number) {
        submitAsync(url, fileName, false, callback, number);
    }

    @Override
    public void downloadToFile(String url, String path, DownloadCallback<DownloadPayload> callback, int retryTimes) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("URL is null");
        }

        InputStream inputStream = null;
        try {
            inputStream = openPostStream(url);
            DownloadPayload result = readResponse(inputStream);
            if (callback != null) {
                callback.onSuccess(result, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(-9, e);
            }
        } finally {
            StreamUtil.closeQuietly(inputStream);
        }
    }

    @Override
    public ResultMessage2 fetchSync(String url, String path, int retryTimes) {
        return fetchMessage(url, path, false, retryTimes);
    }

    @Override
    public ResultMessage2 fetch(final String url, String path, boolean uriAsFileName, DownloadListener2 listener, int retryTimes) {
        // Starts at -90, so when saveToFile rejects an empty URL the caller gets -90; a success
        // leaves 0 and the URL, a failure leaves -9.
        final ResultMessage2 perform = new ResultMessage2(-90);
        String localPath = path;
        DownloadCallback<Integer> callback = new DownloadCallback<Integer>() {
            @Override
            public void onError(int code, Exception e) {
                perform.setCode(-9);
            }

            @Override
            public void onSuccess(Integer result, String url) {
                // saveToFile passes 0 here after it has already set that code on perform; only
                // this branch records the URL.
                perform.setCode(result);
                perform.setDefaultUrl(url);
            }
        };

        // submit sync
        saveToFile(url, localPath, uriAsFileName, callback, listener, retryTimes, perform);
        // perform is complete here because saveToFile and its callback ran on this thread.
        return perform;
    }

    @Override
    public void getResultAsync(final String url, final DownloadCallback<DownloadPayload> callback, int retryTimes) {
        if (TextUtils.isEmpty(url)) {
            throw new NullPointerException("URL is null");
        }

        InputStream inputStream = null;
        try {
            inputStream = openPostStream(url);
            DownloadPayload result = readResponse(inputStream);
            // 判断下载成功
            if (callback != null) {
                callback.onSuccess(result, url);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onError(-9, e);
            }
        } finally {
            StreamUtil.closeQuietly(inputStream);
        }
    }

    @Override
    public void downloadWithProgress(String tag, String path, boolean uriAsFileName, DownloadCallback<Integer> callback,
                                     DownloadListener2 listener, int number) {
        saveToFile(tag, path, uriAsFileName, callback, listener, number, null);
    }

    @Override
    public String fetchString(String url, String path, int retryTimes) {
        // The second argument goes on to getStringAsync as the charset.
        return resolveUrl(url, path, retryTimes, null);
    }

    @Override
    public String resolveUrl(String url, String path, int retryTimes, final ProgressListener progress) {
        final StringBuilder builder = new StringBuilder();
        final ResultMessage2 result = new ResultMessage2(-90);
        result.setCode(0);

        DownloadCallback<String> callback = new DownloadCallback<String>() {
            @Override
            public void onStart(int contentLength) {
                super.onStart(contentLength);
                if (progress != null) {
                    progress.onUpdate(contentLength);
                }
            }

            @Override
            public void onSuccess(String t, String tag) {
                if (t != null) {
                    builder.append(t);
                }
                result.setCode(0);
            }

            @Override
            public void onError(int code, Exception e) {
                result.setCode(-9);
            }
        };

        getStringAsync(url, path, callback, retryTimes);

        return builder.toString();
    }

    @Override
    public void getStringAsync(String url, final String charset, final DownloadCallback<String> callback,
                               int retryTimes) {
        final DownloadCallback<DownloadPayload> target = new DownloadCallback<DownloadPayload>() {
            @Override
            public void onSuccess(DownloadPayload result, String tag) {
                byte[] bin = result.getData();
                String resultStr = null;
                if (bin != null) {
                    try {
                        resultStr = new String(bin, TextUtils.isEmpty(charset) ? "UTF-8" : charset);
                    } catch (Exception e) {
                        Logger.d(e);
                    }
                }

                if (callback != null) {
                    callback.onSuccess(resultStr, tag);
                }
            }

            @Override
            public void onError(int code, Exception e) {
                if (callback != null) {
                    callback.onError(code, e);
                }
            }
        };

        getResultAsync(url, target, retryTimes);
    }

    @Override
    public byte[] fetchBytes(String tag, int retryTimes) {
        return downloadBytes(tag, retryTimes, null);
    }

    @Override
    public InputStream openStream(String url, int retryTimes, ProgressListener progress) {
        byte[] inContents = downloadBytes(url, retryTimes, progress);
        // Buffers the full body first; returns null when downloadBytes returns no array.
        return inContents != null ? new BufferedInputStream(new ByteArrayInputStream(inContents)) : null;
    }

    @Override
    public String fetchText(String url, int retryTimes) {
        // "UTF-8" passes through fetchString and resolveUrl as path and becomes the charset
        // getStringAsync decodes with.
        return fetchString(url, "UTF-8", retryTimes);
    }

}
