/*
 * Runs image and list downloads on a cached thread pool and delivers each outcome to a
 * LoadCallback on the thread whose Looper the loader was created on, since the class is itself a
 * Handler. Each load first posts a prepare message. A worker then either serves a bitmap from a
 * weak-reference cache keyed by URL or calls OnlineBookLoader, and posts success or failure back.
 * Submitted Futures are remembered by weak reference so release() can cancel them, recycle cached
 * bitmaps and shut the pool down. After release() the fields are null, so later loads report
 * failure at once and submitTask returns null.
 */
package com.tormelin.bookread.text;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.tormelin.common.BitmapUtils;
import com.tormelin.common.ScreenSize;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.ThreadPoolExecutor;

public class BitmapLoader extends Handler {
    /**
     * Message codes for handleMessage; each carries a LoadMessage whose callback receives prepare,
     * onSuccess or onFail.
     */
    private static final int MSG_PREPARE = 10000;
    private static final int MSG_SUCCESS = 10001;
    private static final int MSG_FAIL = 10002;
    /**
     * Created in init, then shut down and nulled by release; a null value is what the load methods
     * test to report failure immediately.
     */
    private ThreadPoolExecutor executor;
    /**
     * Futures keyed by the string form of a hash code (of the URL or the Runnable), so a second
     * task with the same key replaces the first entry and only the latest one is cancelled by
     * release. Held through WeakReference, so an entry can be cleared once nothing else references
     * the Future, and release then skips it.
     */
    private Map<String, Reference<Future<?>>> futures;
    /**
     * Bitmaps keyed by URL in a synchronized map, because worker threads read and write it while
     * release iterates it under the same lock. Values are weak references, so the garbage
     * collector may clear a bitmap and a later load then fetches it again.
     */
    private Map<String, Reference<Bitmap>> bitmapCache;

    private BitmapLoader() {
        this.init();
    }

    private void init() {
        // The cast is needed for the field type; newCachedThreadPool creates threads on demand and
        // reuses idle ones, with no fixed upper bound.
        executor = (ThreadPoolExecutor) Executors.newCachedThreadPool();
        futures = new HashMap<String, Reference<Future<?>>>();
        bitmapCache = Collections.synchronizedMap(new HashMap<String, Reference<Bitmap>>());
    }

    /**
     * Must be called on a thread with a Looper, because the no-argument Handler constructor binds
     * to the current thread's Looper; that thread then runs every callback.
     */
    public static BitmapLoader create() {
        return new BitmapLoader();
    }

    /**
     * Teardown order: drop queued success and fail messages, cancel tracked tasks with
     * interruption, recycle cached bitmaps, then shut the pool down. Prepare messages already
     * queued are not removed.
     */
    public void release() {
        removeMessages(MSG_SUCCESS);
        removeMessages(MSG_FAIL);

        if (futures != null) {
            if (!futures.isEmpty()) {
                Set<Map.Entry<String, Reference<Future<?>>>> entrySet = futures.entrySet();
                for (Map.Entry<String, Reference<Future<?>>> futureItem : entrySet) {
                    if (futureItem == null) {
                        continue;
                    }

                    // The weak reference may already be cleared, which gives null and is skipped.
                    Future<?> future = futureItem.getValue().get();
                    if (future == null) {
                        continue;
                    }

                    if (!future.isCancelled() || !future.isDone()) {
                        future.cancel(true);
                    }
                }

                futures.clear();
            }

            futures = null;
        }

        if (bitmapCache != null) {
            // Iterating a synchronized map needs its lock held, so worker puts wait until the
            // cache is cleared.
            synchronized (bitmapCache) {
            if (!bitmapCache.isEmpty()) {
                Set<Map.Entry<String, Reference<Bitmap>>> entrySet = bitmapCache.entrySet();
                for (Map.Entry<String, Reference<Bitmap>> bitmapItem : entrySet) {
                    if (bitmapItem == null) {
                        continue;
                    }

                    Bitmap bitmap = bitmapItem.getValue().get();
                    if (BitmapUtils.isNullOrRecycled(bitmap)) {
                        continue;
                    }

                    // Recycling frees the pixel memory of each cached bitmap that is still alive.
                    bitmap.recycle();
                }

                bitmapCache.clear();
            }
            }

            bitmapCache = null;
        }

        if (executor != null) {
            if (!(executor.isShutdown())) {
                // shutdown accepts no new tasks but lets running ones finish; those cancelled
                // above have been interrupted.
                executor.shutdown();
            }

            executor = null;
        }
    }

    /**
     * 下载图片
     *
     * @param url          网络图片地址
     * @param callback     处理类
     * @return Future 异步任务
     * */
    public Future<?> loadBitmap(final String url, final ScreenSize size, final LoadCallback callback) {
        // Returns null when the loader has been released; in that case only prepare and fail are
        // posted. The size argument goes unchanged to OnlineBookLoader.fetchCoverBitmap on a cache
        // miss.
        Future<?> future = null;
        // Prepare is queued before the task is submitted, so it is handled ahead of the task's
        // success or fail message on the same queue.
        Message msg = obtainMessage(MSG_PREPARE, new LoadMessage(null, callback));
        sendMessage(msg);

        if (executor != null) {
            future = executor.submit(new Runnable() {
                @Override
                public void run() {
                    // A null or empty URL skips the cache lookup and goes straight to the fetch.
                    if (!TextUtils.isEmpty(url)) {
                        if (bitmapCache != null) {
                            if (bitmapCache.containsKey(url)) {
                                // A hit is wrapped in a new TextResult with code "0", so callbacks
                                // see the same shape as a fresh download; a bitmap that
                                // BitmapUtils.isNullOrRecycled rejects falls through to fetching
                                // again.
                                Bitmap bitmap = bitmapCache.get(url).get();
                                if (!BitmapUtils.isNullOrRecycled(bitmap)) {
                                    TextResult result = new TextResult();
                                    result.setCode("0");
                                    result.setData(bitmap);

                                    Message msg = obtainMessage(BitmapLoader.MSG_SUCCESS, new LoadMessage(result, callback));
                                    BitmapLoader.this.sendMessage(msg);
                                    return;
                                }
                            }
                        }
                    }

                    // Runs on a pool thread; a null result or any code other than "0" is reported
                    // as failure.
                    TextResult result = OnlineBookLoader.fetchCoverBitmap(url, size);

                    if (result == null) {
                        Message msg = obtainMessage(BitmapLoader.MSG_FAIL, new LoadMessage(null, callback));
                        BitmapLoader.this.sendMessage(msg);
                        return;
                    }

                    if (!"0".equals(result.getCode())) {
                        Message msg = obtainMessage(BitmapLoader.MSG_FAIL, new LoadMessage(null, callback));
                        BitmapLoader.this.sendMessage(msg);
                        return;
                    }

                    Object data = result.getData();
                    if (data != null && data instanceof Bitmap) {
                        // Copying the field to a local keeps the null check and the put on the
                        // same map even if release nulls the field meanwhile.
                        Map<String, Reference<Bitmap>> cache = bitmapCache;
                        if (cache != null) {
                            Bitmap bitmap = (Bitmap) data;
                            // Only a Bitmap payload is cached; other data still counts as success
                            // and is delivered.
                            cache.put(url, new WeakReference<Bitmap>(bitmap));
                        }
                    }

                    Message msg = obtainMessage(BitmapLoader.MSG_SUCCESS, new LoadMessage(result, callback));
                    BitmapLoader.this.sendMessage(msg);
                }
            });

            if (futures != null) {
                // A null URL is keyed as "0"; two loads of the same URL share a key, so the second
                // future replaces the first.
                String key = String.valueOf(url != null ? url.hashCode() : 0);
                futures.put(key, new WeakReference<Future<?>>(future));
            }
        } else {
            msg = obtainMessage(MSG_FAIL, new LoadMessage(null, callback));
            sendMessage(msg);
        }

        return future;
    }

    /**
     * 加载数据
     * @param url 链接地址
     * @param callback 回调
     * @return 异步任务
     */
    public Future<?> loadData(final String url, final LoadCallback callback) {
        // Same prepare-then-submit flow as loadBitmap, but it fetches a list through
        // OnlineBookLoader.fetchBookList with no caching; success needs a non-null result with
        // code "0".
        Future<?> future = null;
        Message msg = obtainMessage(MSG_PREPARE, new LoadMessage(null, callback));
        sendMessage(msg);

        if (executor != null) {
            future = executor.submit(new Runnable() {
                @Override
                public void run() {
                    TextResult result = OnlineBookLoader.fetchBookList(url);
                    if (result != null && "0".equals(result.getCode())) {
                        Message msg = obtainMessage(BitmapLoader.MSG_SUCCESS, new LoadMessage(result, callback));
                        BitmapLoader.this.sendMessage(msg);
                    } else {
                        Message msg = obtainMessage(BitmapLoader.MSG_FAIL, new LoadMessage(null, callback));
                        BitmapLoader.this.sendMessage(msg);
                    }
                }
            });

            if (futures != null) {
                String key = String.valueOf(url.hashCode());
                futures.put(key, new WeakReference<Future<?>>(future));
            }
        } else {
            msg = obtainMessage(MSG_FAIL, new LoadMessage(null, callback));
            sendMessage(msg);
        }

        return future;
    }

    /**
     * 异步执行
     *
     * @param runnable 异步任务
     * @return 异步任务
     * */
    public Future<?> submitTask(Runnable runnable) {
        // Runs any Runnable with no messages or callbacks. Returns null if the loader is released
        // or the runnable is null, and keys the future by the runnable's hash code so release can
        // cancel it.
        Future<?> future = null;
        if (executor != null && runnable != null) {
            future = executor.submit(runnable);

            if (futures != null) {
                String key = String.valueOf(runnable.hashCode());
                futures.put(key, new WeakReference<Future<?>>(future));
            }
        }

        return future;
    }

    @Override
    public void handleMessage(Message msg) {
        // Runs on the loader's Looper thread. Each case ignores a message whose obj is not a
        // LoadMessage or whose callback is null; onSuccess receives the TextResult built by the
        // worker.
        Object obj = null;
        switch (msg.what) {
            case MSG_PREPARE:
                obj = msg.obj;
                if (obj == null) {
                    break;
                }

                if (!(obj instanceof LoadMessage)) {
                    break;
                }

                LoadMessage prepareMessage = (LoadMessage) obj;
                if (prepareMessage == null) {
                    break;
                }

                if (prepareMessage.callback == null) {
                    break;
                }

                prepareMessage.callback.prepare();
                break;
            case MSG_SUCCESS:
                obj = msg.obj;
                if (obj == null) {
                    break;
                }

                if (!(obj instanceof LoadMessage)) {
                    break;
                }

                LoadMessage loadMessage = (LoadMessage) obj;
                if (loadMessage == null) {
                    break;
                }

                if (loadMessage.callback == null) {
                    break;
                }

                loadMessage.callback.onSuccess(loadMessage.result);
                break;
            case MSG_FAIL:
                obj = msg.obj;
                if (obj == null) {
                    break;
                }

                if (!(obj instanceof LoadMessage)) {
                    break;
                }

                LoadMessage failMessage = (LoadMessage) obj;
                if (failMessage == null) {
                    break;
                }

                if (failMessage.callback == null) {
                    break;
                }

                failMessage.callback.onFail();
                break;
            // Codes other than the three above go to the base Handler.
            default:
                super.handleMessage(msg);
                break;
        }
    }

    /**
     * Called on the loader's Looper thread: prepare first, then onSuccess or onFail when the
     * task's message is delivered.
     */
    public interface LoadCallback {
        void prepare();

        void onSuccess(TextResult result);

        void onFail();
    }

    /**
     * Pairs a result (null for prepare and fail) with the callback to notify.
     */
    private static class LoadMessage {
        public TextResult result;
        public LoadCallback callback;

        public LoadMessage(TextResult result, LoadCallback callback) {
            this.result = result;
            this.callback = callback;
        }
    }
}
