// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// the image loader. Loads run on a small pool: memory cache, then disk cache or download, decode,
// processors, and the result goes to the target and listener on the main thread (unless the target
// view has since been given another image).
package c.g.a.c;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Singleton loader: a display request first checks the memory caches, otherwise it queues a pool
 * task that waits while loading is paused. That task takes the image from a local file, the disk
 * cache or a download, then decodes and processes it. The result is posted to the main thread,
 * where deliver drops it if the view has since been given a different key.
 */
public class f_2 {
    private static f_2 instance;

    private g config;
    private final ExecutorService pool = Executors.newFixedThreadPool(3);
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Map<View, String> viewKeys = Collections.synchronizedMap(new WeakHashMap<>());
    private final Object pauseLock = new Object();
    private boolean paused;
    private final c.g.a.b.b.c_2<Drawable> drawables = new c.g.a.b.b.c_2<Drawable>() {
        private final LinkedHashMap<String, Drawable> map = new LinkedHashMap<String, Drawable>(16, 0.75f, true) {
            @Override
            protected boolean removeEldestEntry(Map.Entry<String, Drawable> eldest) {
                return size() > 20;
            }
        };

        @Override
        public synchronized Collection<String> a() {
            return new ArrayList<>(map.keySet());
        }

        @Override
        public synchronized Drawable get(String key) {
            return map.get(key);
        }

        @Override
        public synchronized void clear() {
            map.clear();
        }

        @Override
        public synchronized boolean b(String key, Drawable value) {
            map.put(key, value);
            return true;
        }

        @Override
        public synchronized Drawable remove(String key) {
            return map.remove(key);
        }
    };

    public static synchronized f_2 D() {
        if (instance == null) {
            instance = new f_2();
        }
        return instance;
    }

    /** Sets the configuration; the first one stays. */
    public synchronized void I(g config) {
        // Unlike the library, which rejects a null configuration and warns on a second one, this
        // stub stores null and silently ignores later calls.
        if (this.config == null) {
            this.config = config;
        }
    }

    public void m(String uri, ImageView view) {
        n(uri, view, null);
    }

    public void n(String uri, ImageView view, d_2 options) {
        p(uri, view, options, null, null);
    }

    public void p(String uri, ImageView view, d_2 options, c.g.a.c.r.b_2 listener, c.g.a.c.r.c_2 progress) {
        display(uri, new c.g.a.c.q.b_2(view), options, null, listener, progress);
    }

    /** Shows the image as the drawable the decoder makes (e.g. an animated GIF). */
    public void k(String uri, ImageView view, d_2 options, e_2 decoder, c.g.a.c.r.b_2 listener) {
        display(uri, new c.g.a.c.q.b_2(view), options, decoder, listener, null);
    }

    public void t(String uri, c.g.a.c.q.a target, d_2 options) {
        display(uri, target, options, null, null, null);
    }

    public void w(String uri, c.g.a.c.q.a target, d_2 options, c.g.a.c.r.b_2 listener) {
        display(uri, target, options, null, listener, null);
    }

    public void L(String uri, d_2 options, c.g.a.c.r.b_2 listener) {
        display(uri, new c.g.a.c.q.c_2(new c.g.a.c.m.e_2(0, 0), c.g.a.c.m.h.CROP), options, null, listener, null);
    }

    public void P(String uri, c.g.a.c.r.b_2 listener) {
        L(uri, null, listener);
    }

    public Bitmap Q(String uri) {
        return S(uri, new c.g.a.c.m.e_2(0, 0));
    }

    /** Loads on the calling thread; null when it fails. */
    public Bitmap S(String uri, c.g.a.c.m.e_2 size) {
        try {
            return bitmap(uri, uri + "_" + size.width + "x" + size.height, size, config.defaultOptions, null, null);
        } catch (Throwable t) {
            c.g.a.d.d_2.c("Load failed [%s]: %s", uri, t);
            return null;
        }
    }

    /** Loads the image into the disk cache and hands over its file. */
    public void K(String uri, c.g.a.c.r.a listener, d_2 options) {
        listener.b(uri);
        pool.execute(() -> {
            try {
                File file = file(uri, true, null, null);
                main.post(() -> listener.d(uri, file));
            } catch (Throwable t) {
                main.post(() -> listener.a(uri, reason(t)));
            }
        });
    }

    public c.g.a.b.a.a A() {
        return config.diskCache;
    }

    public c.g.a.b.b.c_2<Bitmap> G() {
        return config.memoryCache;
    }

    public c.g.a.b.b.c_2<Drawable> C() {
        return drawables;
    }

    /** Pauses starting loads. */
    public void U() {
        synchronized (pauseLock) {
            paused = true;
        }
    }

    public void V() {
        synchronized (pauseLock) {
            paused = false;
            pauseLock.notifyAll();
        }
    }

    /** The view's pending image is no longer wanted. */
    public void a(ImageView view) {
        viewKeys.remove(view);
    }

    /** Empties the memory caches. */
    public void f() {
        config.memoryCache.clear();
        drawables.clear();
    }

    private void display(String uri, c.g.a.c.q.a target, d_2 options, e_2 decoder, c.g.a.c.r.b_2 listener,
                         c.g.a.c.r.c_2 progress) {
        d_2 opts = options == null ? config.defaultOptions : options;
        View view = target.view();
        if (listener != null) {
            listener.b(uri, view);
        }
        if (uri == null || uri.isEmpty()) {
            if (view != null) {
                viewKeys.remove(view);
                // The library clears the view when no empty-uri image is set; this stub leaves the
                // view's current image in place.
                if (opts.emptyUriImage != 0) {
                    target.set(view.getContext().getDrawable(opts.emptyUriImage));
                }
            }
            if (listener != null) {
                listener.d(uri, view, null);
            }
            return;
        }
        c.g.a.c.m.e_2 size = new c.g.a.c.m.e_2(target.width(), target.height());
        String key = uri + "_" + size.width + "x" + size.height;
        if (view != null) {
            viewKeys.put(view, key);
        }
        Bitmap cached = decoder == null ? config.memoryCache.get(key) : null;
        Drawable cachedDrawable = decoder != null ? drawables.get(key) : null;
        if (cached != null || cachedDrawable != null) {
            // The post-processor runs here on the caller's thread, while the library runs it in a
            // background task unless loading synchronously.
            deliver(uri, key, target, listener, cached == null ? cachedDrawable : post(cached, opts));
            return;
        }
        if (view != null && opts.loadingImage != 0) {
            target.set(view.getContext().getDrawable(opts.loadingImage));
        }
        c.g.a.d.d_2.a("Load image [%s]", key);
        pool.execute(() -> {
            synchronized (pauseLock) {
                while (paused) {
                    try {
                        pauseLock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
            try {
                Object result = decoder == null ? bitmap(uri, key, size, opts, progress, view) : drawable(uri, key, opts, decoder);
                main.post(() -> deliver(uri, key, target, listener, result));
            } catch (Throwable t) {
                main.post(() -> {
                    if (view != null && opts.failImage != 0 && key.equals(viewKeys.get(view))) {
                        target.set(view.getContext().getDrawable(opts.failImage));
                    }
                    if (listener != null) {
                        listener.a(uri, view, reason(t));
                    }
                });
            }
        });
    }

    private void deliver(String uri, String key, c.g.a.c.q.a target, c.g.a.c.r.b_2 listener, Object result) {
        View view = target.view();
        if (view != null && !key.equals(viewKeys.get(view))) {
            if (listener != null) {
                listener.e(uri, view);
            }
            return;
        }
        if (result instanceof Bitmap) {
            target.set((Bitmap) result);
            if (listener != null) {
                listener.d(uri, view, (Bitmap) result);
            }
        } else {
            target.set((Drawable) result);
            if (listener != null) {
                listener.c(uri, view, (Drawable) result);
            }
        }
    }

    private static Bitmap post(Bitmap bitmap, d_2 options) {
        return options.postProcessor == null ? bitmap : options.postProcessor.a(bitmap);
    }

    private Bitmap bitmap(String uri, String key, c.g.a.c.m.e_2 size, d_2 options, c.g.a.c.r.c_2 progress, View view)
            throws IOException {
        Bitmap bitmap = config.memoryCache.get(key);
        if (bitmap == null) {
            File file = file(uri, options.cacheOnDisk, progress, view);
            bitmap = config.decoder.a(new c.g.a.c.n.c_2(key, uri, size, options, file, config.downloader));
            if (bitmap == null) {
                throw new IllegalStateException("Image can't be decoded: " + uri);
            }
            if (options.preProcessor != null) {
                bitmap = options.preProcessor.a(bitmap);
            }
            if (options.cacheInMemory) {
                config.memoryCache.b(key, bitmap);
            }
        }
        return post(bitmap, options);
    }

    private Drawable drawable(String uri, String key, d_2 options, e_2 decoder) throws Throwable {
        File file = file(uri, options.cacheOnDisk, null, null);
        Drawable drawable;
        try (InputStream in = file != null ? new FileInputStream(file) : config.downloader.c(uri, options)) {
            drawable = decoder.a(uri, in);
        }
        if (options.cacheInMemory) {
            drawables.b(key, drawable);
        }
        return drawable;
    }

    /** The network image's file in the disk cache, downloading it when asked to store it. */
    private File file(String uri, boolean store, c.g.a.c.r.c_2 progress, View view) throws IOException {
        boolean network = uri.startsWith("http://") || uri.startsWith("https://");
        if (!network && !uri.startsWith("asset://")) {
            File local = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
            if (local.exists()) {
                return local;
            }
        }
        File file = config.diskCache.get(uri);
        if (file == null && store) {
            try (InputStream in = config.downloader.c(uri, null)) {
                file = config.diskCache.a(uri, in);
            }
            // Unlike the library, which reports progress chunk by chunk while copying, this stub
            // reports once, with the whole file length, after storing.
            if (progress != null) {
                int length = (int) file.length();
                main.post(() -> progress.a(uri, view, length, length));
            }
        }
        return file;
    }

    private static c.g.a.c.m.b_2 reason(Throwable t) {
        c.g.a.c.m.b_2.a_2 type = t instanceof IOException ? c.g.a.c.m.b_2.a_2.IO_ERROR
                : t instanceof OutOfMemoryError ? c.g.a.c.m.b_2.a_2.OUT_OF_MEMORY
                : t instanceof IllegalStateException ? c.g.a.c.m.b_2.a_2.DECODING_ERROR
                : c.g.a.c.m.b_2.a_2.UNKNOWN;
        return new c.g.a.c.m.b_2(type, t);
    }
}
