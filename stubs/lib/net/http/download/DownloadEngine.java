/*
 * Stand-in for the HTTP download library's engine (lib.net.http.download): downloads a URL into
 * a file through OkHttp on a worker thread, continuing a partial file when resuming is on, and
 * reports connect, HTTP status, MIME type, progress, cancel, error and completion to the
 * request's DownloadCallbacks on the main thread. A save path ending in ".temp" is the partial
 * file: once the whole body is in, it is renamed to the path without that ending.
 */
package lib.net.http.download;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class DownloadEngine {

    private static final String TEMP_SUFFIX = ".temp";
    private static DownloadEngine instance;

    private final OkHttpClient client = new OkHttpClient();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final AtomicInteger nextId = new AtomicInteger(1);
    private final Map<Integer, Task> tasks = new ConcurrentHashMap<>();
    private final Map<Integer, Map<String, List<String>>> releasedHeaders = new ConcurrentHashMap<>();
    private ExecutorService executor = Executors.newCachedThreadPool();
    private volatile long speedLimit;
    private volatile int progressInterval = 1000;
    private volatile boolean resumeEnabled;

    public static synchronized DownloadEngine getInstance() {
        if (instance == null)
            instance = new DownloadEngine();
        return instance;
    }

    /** Bytes per second for every download; 0 or less: no limit. */
    public void setSpeedLimit(long bytesPerSecond) {
        speedLimit = bytesPerSecond;
    }

    /** Least time in milliseconds between two progress reports of one download. */
    public void setProgressInterval(int millis) {
        progressInterval = millis;
    }

    /** Whether a download continues the bytes already in its file. */
    public void setResumeEnabled(boolean enabled) {
        resumeEnabled = enabled;
    }

    /**
     * Starts downloading url into savePath and returns the request id the callbacks get.
     * overwrite drops what the file already holds.
     */
    public synchronized int download(String url, String savePath, boolean overwrite, HashMap<String, String> headers,
                                     DownloadCallbacks callbacks, Context context) {
        final Task task = new Task(nextId.getAndIncrement(), url, savePath, overwrite, headers, callbacks);
        tasks.put(task.id, task);
        if (executor.isShutdown())
            executor = Executors.newCachedThreadPool();
        executor.execute(new Runnable() {
            @Override
            public void run() {
                task.run();
            }
        });
        return task.id;
    }

    /** Stops the request; its callbacks get onCancel once it has stopped. */
    public void cancel(int id, DownloadCallbacks callbacks) {
        Task task = tasks.get(id);
        if (task != null && task.callbacks == callbacks)
            task.cancelled = true;
    }

    /**
     * The response headers of the request, names in lower case, with the server's name for the
     * file under "filename" when it sent one.
     */
    public Map<String, List<String>> getFileName(int id) {
        Task task = tasks.get(id);
        return task == null ? releasedHeaders.get(id) : task.headers;
    }

    /** Forgets a finished request; its response headers stay for getFileName. */
    public void release(int id) {
        Task task = tasks.remove(id);
        if (task != null && task.headers != null)
            releasedHeaders.put(id, task.headers);
    }

    /** Stops every request. */
    public void shutdown() {
        for (Task task : tasks.values())
            task.cancelled = true;
        executor.shutdown();
    }

    private void post(Runnable r) {
        mainHandler.post(r);
    }

    private class Task {
        final int id;
        final String url;
        final File file;
        final boolean overwrite;
        final HashMap<String, String> requestHeaders;
        final DownloadCallbacks callbacks;
        volatile boolean cancelled;
        volatile Map<String, List<String>> headers;

        Task(int id, String url, String savePath, boolean overwrite, HashMap<String, String> requestHeaders,
             DownloadCallbacks callbacks) {
            this.id = id;
            this.url = url;
            this.file = new File(savePath);
            this.overwrite = overwrite;
            this.requestHeaders = requestHeaders;
            this.callbacks = callbacks;
        }

        void run() {
            long existing = !overwrite && resumeEnabled && file.isFile() ? file.length() : 0;
            Request.Builder builder;
            try {
                builder = new Request.Builder().url(url);
            } catch (IllegalArgumentException e) {
                error(-1, e);
                return;
            }
            if (requestHeaders != null)
                for (Map.Entry<String, String> h : requestHeaders.entrySet())
                    builder.header(h.getKey(), h.getValue());
            if (existing > 0)
                builder.header("Range", "bytes=" + existing + "-");
            if (cancelled) {
                cancelled();
                return;
            }
            Response response;
            try {
                response = client.newCall(builder.build()).execute();
            } catch (IOException e) {
                connect(1);
                error(-1, e);
                return;
            }
            try {
                connect(0);
                final int code = response.code();
                final String message = response.message();
                headers = headersOf(response);
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks.httpStatusListener != null)
                            callbacks.httpStatusListener.onHttpStatus(id, code, message);
                    }
                });
                if (code >= 400)
                    return;
                ResponseBody body = response.body();
                final String mime = body.contentType() == null ? null : body.contentType().toString();
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks.mimeTypeListener != null)
                            callbacks.mimeTypeListener.onMimeType(id, mime);
                    }
                });
                boolean append = code == 206 && existing > 0;
                long done = append ? existing : 0;
                long length = body.contentLength();
                long total = length < 0 ? -1 : done + length;
                File parent = file.getParentFile();
                if (parent != null && !parent.exists())
                    parent.mkdirs();
                long start = System.currentTimeMillis();
                long lastReport = 0;
                try (InputStream in = body.byteStream(); FileOutputStream out = new FileOutputStream(file, append)) {
                    byte[] buffer = new byte[16 * 1024];
                    long received = 0;
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        if (cancelled) {
                            cancelled();
                            return;
                        }
                        out.write(buffer, 0, n);
                        done += n;
                        received += n;
                        long now = System.currentTimeMillis();
                        if (now - lastReport >= progressInterval) {
                            lastReport = now;
                            progress(done, total);
                        }
                        long limit = speedLimit;
                        if (limit > 0) {
                            long due = start + received * 1000 / limit;
                            if (due > now)
                                Thread.sleep(due - now);
                        }
                    }
                }
                progress(done, total < 0 ? done : total);
                String path = file.getPath();
                if (path.endsWith(TEMP_SUFFIX)) {
                    File finished = new File(path.substring(0, path.length() - TEMP_SUFFIX.length()));
                    finished.delete();
                    if (!file.renameTo(finished))
                        throw new IOException("cannot rename " + file + " to " + finished);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        if (callbacks.completeListener != null)
                            callbacks.completeListener.onComplete(id, 0);
                    }
                });
            } catch (IOException e) {
                String text = String.valueOf(e.getMessage());
                error(text.contains("ENOSPC") || text.contains("No space") ? -7 : -1, e);
            } catch (InterruptedException e) {
                cancelled();
            } finally {
                response.close();
            }
        }

        private void connect(final int status) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callbacks.connectListener != null)
                        callbacks.connectListener.onConnect(id, status);
                }
            });
        }

        private void progress(final long done, final long total) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callbacks.progressListener != null)
                        callbacks.progressListener.onProgress(id, done, total);
                    if (callbacks.rateListener != null && total > 0)
                        callbacks.rateListener.onRate(id, (int) (done * 1000 / total));
                }
            });
        }

        private void error(final int type, final Exception e) {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callbacks.errorListener != null)
                        callbacks.errorListener.onError(id, type, e);
                }
            });
        }

        private void cancelled() {
            post(new Runnable() {
                @Override
                public void run() {
                    if (callbacks.cancelListener != null)
                        callbacks.cancelListener.onCancel(id);
                }
            });
        }
    }

    private static Map<String, List<String>> headersOf(Response response) {
        Map<String, List<String>> map = new HashMap<>();
        for (String name : response.headers().names())
            map.put(name.toLowerCase(), new ArrayList<>(response.headers(name)));
        String disposition = response.header("Content-Disposition");
        if (disposition != null) {
            Matcher m = Pattern.compile("filename\\*?=(?:UTF-8'')?\"?([^\";]+)\"?", Pattern.CASE_INSENSITIVE).matcher(disposition);
            if (m.find()) {
                List<String> name = new ArrayList<>();
                name.add(m.group(1).trim());
                map.put("filename", name);
            }
        }
        return map;
    }
}
