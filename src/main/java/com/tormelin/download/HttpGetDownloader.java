/*
 * Carries out the same download operations over HTTP GET, through a dynamic proxy that routes each
 * HttpRequester call through HostRetryHandler. getResultAsync is the synchronous core: it fetches,
 * reads the body into a DownloadPayload and calls the callback on the caller's thread before
 * closing the stream. The text, byte, stream and Document methods adapt that callback. File
 * downloads go through the private downloadToFile, which records the outcome in a ResultMessage2,
 * a callback, or both. Most public methods replace the caller's retry count with -1.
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

public class HttpGetDownloader<T extends ResultMessage2> extends DownloadFactory.BaseDownloadTask<ResultMessage2> implements DownloadClient<ResultMessage2> {

    public static final String TAG = "HttpGetDownloadUtils2";

    protected HttpRequester httpApi;

    /**
     * Keeps the constructor's Context for subclasses; this class does not read it.
     */
    protected Context context2;

    protected UrlProxyListener urlBuilder;

    protected HttpGetDownloader(final Context context, UrlProxyListener urlBuilder) {
        super(context);
        context2 = context;
        this.urlBuilder = urlBuilder;
        OkHttpRequester target = new OkHttpRequester();
        HostRetryHandler invocationHandler = new HostRetryHandler(target, urlBuilder);

        // As in the POST downloader, the cast requires HttpRequester to be an interface that
        // OkHttpRequester declares directly.
        httpApi = (HttpRequester) Proxy.newProxyInstance(HttpRequester.class.getClassLoader(), OkHttpRequester.class.getInterfaces(), invocationHandler);
    }

    /**
     * Writes the GET response to path. An empty URL returns silently and leaves perform untouched.
     * On failure perform gets -9 and the exception itself, which fetch callers can inspect; on
     * success it gets 0. number is not read.
     */
    private void downloadToFile(String url, String path, boolean uriAsFileName, DownloadCallback<Integer> callback, int number, ResultMessage2 perform) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        UrlHelper.ensureFile(path, uriAsFileName);

        InputStream inputStream = null;
        try {
            inputStream = httpApi.get(url, buildClientInfoHeaders(url));
            // Success is reported only after the whole body is on disk.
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
                perform.exception = e;
            }

            if (callback != null) {
                callback.onError(-9, e);
            }
        } finally {
            StreamUtil.closeQuietly(inputStream);
        }
    }

    @Override
    public InputStream openStream(final String url, int retryNum) throws IOException {
        return httpApi.get(url, buildClientInfoHeaders(url));
    }

    @Override
    public void getStreamAsync(String url, final DownloadCallback<InputStream> callback, int retryTimes) {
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
                    // Empty or missing data becomes onError(-9) rather than an empty stream; the
                    // stream passed on wraps bytes that are already in memory.
                    if (data != null && data.length > 0) {
                        callback.onSuccess(new BufferedInputStream(new ByteArrayInputStream(data)), tag);
                    } else {
                        callback.onError(-9, new IOException("Empty response body"));
                    }
                }
            }
        };

        // The caller's retryTimes is replaced by -1, which getResultAsync does not read anyway.
        getResultAsync(url, target, -1);
    }

    @Override
    public Document getDocument(String url, int retryTimes) {
        // Parses straight from the network stream, whereas the POST version buffers first. Any
        // failure is logged and yields null, and the stream is closed on every path.
        InputStream inputStream = null;
        try {
            inputStream = openStream(url, -1);
            return parseDocument(inputStream);
        } catch (Exception e) {
            Logger.d(e);
        } finally {
            StreamUtil.closeQuietly(inputStream);
        }
        return null;
    }

    @Override
    public T fetchMessage(String url, String path, boolean uriAsFileName, int retryTimes) {
        // Passes no progress listener; retryTimes reaches downloadToFile, which does not read it.
        return fetch(url, path, uriAsFileName, retryTimes, null);
    }

    @Override
    public void fetchStringAsync(String url, DownloadCallback<String> callback, int retryTimes) {
        getStringAsync(url, "UTF-8", callback, -1);
    }

    @Override
    public void submitAsync(final String url, final String path, final boolean uriAsFileName, final DownloadCallback<Integer> callback, final int retryTimes) {
        // path, uriAsFileName and callback pass through, but perform is null, so callback alone
        // reports the outcome.
        downloadToFile(url, path, uriAsFileName, callback, -1, null);
    }

    @Override
    public void getDocumentAsync(final String url, final DownloadCallback<Document> callback, final int retryTimes) throws Exception {
        final DownloadCallback<DownloadPayload> callback2 = new DownloadCallback<DownloadPayload>() {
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

        getResultAsync(url, callback2, -1);
    }

    @Override
    public T fetchSync(String url, String path, int retryTimes) {
        return fetchMessage(url, path, false, -1);
    }

    @Override
    public void getResultAsync(final String url, final DownloadCallback<DownloadPayload> callback, int retryTimes) {
        InputStream inputStream = null;
        try {
            inputStream = httpApi.get(url, buildClientInfoHeaders(url));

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
    public String fetchString(String url, String path, int retryTimes) {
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

        getStringAsync(url, path, callback, -1);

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
                        // An empty charset falls back to UTF-8; an unsupported one is logged and
                        // onSuccess receives null.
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

        getResultAsync(url, target, -1);
    }

    @Override
    public String fetchText(String url, int retryTimes) {
        // "UTF-8" is handed on as path and ends up as the decoding charset in getStringAsync.
        return fetchString(url, "UTF-8", -1);
    }

    @Override
    public byte[] fetchBytes(final String url, final int retryTimes) {
        final DownloadPayload output = new DownloadPayload();
        final ResultMessage2 cd = new ResultMessage2(-90);
        final DownloadCallback<DownloadPayload> wrapper = new DownloadCallback<DownloadPayload>() {
            @Override
            public void onStart(int contentLength) {
                super.onStart(contentLength);
            }

            @Override
            public void onSuccess(DownloadPayload result, String tag) {
                output.setData(result.getData());
                cd.setCode(0);
            }

            @Override
            public void onError(int code, Exception e) {
                cd.setCode(-9);
            }
        };
        getResultAsync(url, wrapper, -1);
        return output.getData();
    }

    @Override
    public void downloadToFileAsync(final String url, final String fileName,
                                    final DownloadCallback<Integer> callback, int number
    ) {
        // uriAsFileName is fixed to false and the caller's number is dropped.
        submitAsync(url, fileName, false, callback, -1);
    }

    @SuppressWarnings("unchecked")
    @Override
    public T fetch(String url, String path, boolean uriAsFileName, int retryTimes, ProgressListener progress) {
        // Left at -90 when downloadToFile returns early on an empty URL; otherwise 0 or -9.
        ResultMessage2 perform = new ResultMessage2(-90);
        downloadToFile(url, path, uriAsFileName, null, retryTimes, perform);
        // The cast is unchecked: the object is always a plain ResultMessage2, whatever T is.
        return (T) perform;
    }

}
