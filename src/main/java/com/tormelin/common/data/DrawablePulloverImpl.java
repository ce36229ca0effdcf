package com.tormelin.common.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.tormelin.bookshelf.BookshelfCoverCache;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.bitmaps.BitmapProcessor;
import com.tormelin.download.DownloadFactory;
import com.tormelin.os.ViewUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.util.Collection;
import java.util.concurrent.Future;

import pl.droidsonroids.gif.GifDrawable;

/**
 * 基于UIL的图片加载实现
 */
public class DrawablePulloverImpl implements IDrawablePullover {

    private static final String logTag = "UILDrawable";

    c.g.a.c.m.e_2 targetSize = new c.g.a.c.m.e_2(0, 0);

    /**
     * Handed to the loader configuration, so every bitmap the loader stores passes through
     * CacheWrapper.b and onBitmapCached first.
     */
    private CacheWrapper memoryCache;// 主缓存

    c.g.a.c.f_2 imageLoader;

    /**
     * Filled lazily by getDisplayOptions with one option set per nonzero placeholder id; entries
     * are never removed here.
     */
    private SparseArray<c.g.a.c.d_2> optionsCache = new SparseArray<c.g.a.c.d_2>();

    /**
     * Built once in the constructor and used as the base, through A(defaultOptions), of every
     * derived option set. It is also passed to the configuration.
     */
    private final c.g.a.c.d_2 defaultOptions;

    private static final boolean debug = false;

    /**
     * Bitmap processor placed into option sets by the pull methods. It first shrinks the bitmap to
     * fit width by height, then rounds or clips it according to density and flags.
     */
    public static class ResizeTransform implements c.g.a.c.s.a {

        int width = 0;

        int height = 0;

        /**
         * Must be positive for the second step to run. It is passed as the second argument to the
         * BitmapUtils corner methods.
         */
        int density;

        /**
         * The default of -1 has every bit set, so the 0x10000 test passes and
         * roundCornersWithFlags is called with ~flags equal to 0.
         */
        int flags = -1;

        /**
         * Width and height stay 0 here, so only the density step can change the bitmap.
         */
        public ResizeTransform(int density) {
            super();
            this.density = density;
        }

        public ResizeTransform(int width, int height, int density) {
            super();
            this.width = width;
            this.height = height;
            this.density = density;
        }

        public ResizeTransform(int width, int height, int density, int flags) {
            super();
            this.width = width;
            this.height = height;
            this.density = density;
            this.flags = flags;
        }

        @Override
        public Bitmap a(Bitmap bitmap) {
            // 先按目标宽高缩小图片，再按density进行裁剪
            boolean isMatrix;
            if (width > 0 && height > 0) {
                // Scaling needs both sides to differ from the target. A 400x300 bitmap with a
                // 200x300 target keeps its size because the heights match.
                isMatrix = bitmap.getWidth() != width && bitmap.getHeight() != height;

                if (isMatrix) {
                    float scale = 1;
                    // The larger ratio makes both sides fit. For 800x600 into 200x200 the ratios
                    // are 4 and 3, so scale is 4 and the result is 200x150. A scale of 1 or less
                    // leaves the bitmap alone, so it is only ever shrunk.
                    scale = Math.max(bitmap.getWidth() / (float) width, bitmap.getHeight() / (float) height);

                    if (scale > 1)
                        bitmap = Bitmap.createScaledBitmap(bitmap,
                                (int) (bitmap.getWidth() / scale), (int)(bitmap.getHeight() / scale), true);
                }
            }

            if (density > 0) {
                try {
                    // The bit tests run in this order, so when both 0x10000 and 0x100000 are set,
                    // the rounded-corner branch wins. Either of the first two branches receives
                    // the inverted flags.
                    if ((flags & 0x10000) == 0x10000) {
                        bitmap = BitmapUtils.roundCornersWithFlags(bitmap, density, ~flags);
                    } else if ((flags & 0x100000) == 0x100000) {
                        bitmap = BitmapUtils.clipAndPadRight(bitmap, ~flags);
                    } else {
                        bitmap = BitmapUtils.roundCornersWithRadius(bitmap, density);
                    }
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    System.gc();
                }
            }

            return bitmap;
        }
    }

    public DrawablePulloverImpl(Context context) {
        // 5 / 100f is float division, which gives 0.05. A 256 MB maximum heap gives about 12.8 MB,
        // truncated to an int byte count.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() * (5 / 100f));
        c.g.a.b.b.d.i lruMemoryCache = new c.g.a.b.b.d.i(memoryCacheSize);
        memoryCache = new CacheWrapper(lruMemoryCache);
        imageLoader = c.g.a.c.f_2.D();

        String expansionRoot = null;
        try {
            File externalCacheDir = context.getExternalCacheDir();
            if (externalCacheDir != null) {
                // Produces "<external cache dir>/<package name>/".
                expansionRoot = externalCacheDir + File.separator + context.getPackageName() + File.separator;// 原始的外存路径
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Covers a null external cache directory and an exception during lookup; in both cases
        // expansionRoot is still null at this point.
        if (TextUtils.isEmpty(expansionRoot)) {
            expansionRoot = StorageUtils.getWritablePath("/tempimg/");// 替代外存路径
        }

        // RGB_565 stores two bytes per pixel and no alpha, so images with transparency lose it
        // under these options.
        defaultOptions = new c.g.a.c.d_2.b_2().w(true).z(true).B(true).t(Bitmap.Config.RGB_565).u();

        c.g.a.c.g config;
        c.g.a.b.a.a diskCache;
        try {
            // The size argument is 50 * 1024 * 1024 = 52,428,800. If this constructor throws
            // IOException, a different disk cache class over the same directory is used instead.
            diskCache = new c.g.a.b.a.b.d.b_2(new File(expansionRoot), new c.g.a.b.a.c.b_2(), 50
                    * 1024 * 1024);
        } catch (IOException e1) {
            e1.printStackTrace();
            diskCache = new c.g.a.b.a.b.c_2(new File(expansionRoot));
        }
        config = new c.g.a.c.g.b_2(context).L(memoryCache)//  两级缓存
                .C(diskCache)
                .J(new c.g.a.c.p.a(context, 2000, 2000) {

                    @Override
                    protected HttpURLConnection b(String url, Object extra) throws IOException {
                        HttpURLConnection connection = super.b(url, extra);

                        c.e.b.a.f_2.b(url, connection);

                        return connection;
                    }

                    @Override
                    protected InputStream h(String imageUri, Object extra) throws IOException {
                        return DownloadFactory.getGetDownloader().openStream(imageUri, -1);
                    }

                    /**
                     * 优先读取本地存在的文件，其次读取 asset:// 资源
                     */
                    @Override
                    protected InputStream i(String imageUri, Object extra) throws IOException {
                        File file = new File(imageUri);
                        if (file != null && file.exists() && file.canRead()) {
                            return new FileInputStream(new File(imageUri));
                        }

                        InputStream inputStream = null;
                        try {
                            if (imageUri.startsWith("asset://")) {
                                imageUri = AssetUrls.toFilePath(imageUri);
                                inputStream = context.getAssets().open(imageUri);
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }

                        return inputStream;
                    }

                }).I(new c.g.a.c.n.a(false) {

                    @Override
                    public Bitmap a(c.g.a.c.n.c_2 imageDecodingInfo) throws IOException {
                        Bitmap result = null;
                        String endseparatorUrl = imageDecodingInfo.j();
                        // parseDensity returns 0 when the URI has no density= value or the value
                        // isn't a number; 0 leaves the bitmap's density untouched.
                        int density = ImageDensity.parseDensity(endseparatorUrl);
                        // The test covers the whole string, so a URI with a query after ".bpt"
                        // takes the ordinary decode path below.
                        if (imageDecodingInfo.j().endsWith(".bpt")) {
                            InputStream is = f(imageDecodingInfo);
                            DataInputStream dis = null;
                            try {
                                dis = new DataInputStream(is);
                                result = BookshelfCoverCache.getInstance().readBitmap(dis);
                            } catch (Throwable e) {
                                e.printStackTrace();
                            } finally {
                                c.g.a.d.c_2.a(dis);
                                c.g.a.d.c_2.a(is);
                            }

                            // A null result is returned to the loader after passing the "can't be
                            // decoded" message with imageDecodingInfo.g().
                            if (result == null) {
                                c.g.a.d.d_2.c("Image can't be decoded [%s]",
                                        imageDecodingInfo.g());
                            }

                            if (density > 0 && result != null) {
                                result.setDensity(density);// 修饰bitmap，保持bitmap的真实宽高
                            }
                        } else {
                            result = super.a(imageDecodingInfo);
                            if (density > 0 && result != null) {
                                result.setDensity(density);// 修饰bitmap，保持bitmap的真实宽高
                            }
                        }

                        return result;
                    }

                }).v(defaultOptions).u();

        c.g.a.d.d_2.j(false);
        c.g.a.d.d_2.k(false);
        // Initialize ImageLoader with configuration
        imageLoader.I(config);
    }

    private void prepareLoad(String uri, Context context) {
    }

    @Override
    public void handleMessage(Message msg) {
    }

    public void displayImage(String uri, ImageView imageView) {
        prepareLoad(uri, imageView.getContext());
        imageLoader.m(uri, imageView);
    }

    @Override
    public void displayGif(String imagePath, ImageView imageView) {
        // These overloads narrow to the four-argument version: defaultImageId 0 means no option
        // set, and a missing callback means no listener.
        displayGif(imagePath, 0, imageView);
    }

    @Override
    public void displayGif(String imagePath, ImageView imageView,
            ExtendedPullCallback callback) {
        displayGif(imagePath, 0, imageView, callback);
    }

    @Override
    public void displayGif(String imagePath, int defaultImageId,
            ImageView imageView) {
        displayGif(imagePath, defaultImageId, imageView, null);
    }

    @Override
    public void displayGif(String imagePath, int defaultImageId,
            ImageView imageView, final ExtendedPullCallback callback) {
        prepareLoad(imagePath, imageView.getContext());
        // Without a callback no listener is registered at all. Only failures (a), drawables (c)
        // and bitmaps (d) reach the callback; b and e are ignored.
        c.g.a.c.r.b_2 listener = (callback != null) ? new c.g.a.c.r.b_2() {

            @Override
            public void a(String uri, View view, c.g.a.c.m.b_2 failReason) {
                // Reports failure code 0 and message "" when failReason or its parts are null;
                // otherwise the code is the ordinal of failReason.b().
                int failCode = (null == failReason || null == failReason.b())?0:failReason
                        .b().ordinal();
                String failMessage = (null == failReason || null == failReason.a())?"":failReason.a().getMessage();

                callback.onExtraResult(uri, failCode, failMessage);
            }

            @Override
            public void b(String uri, View view) {
            }

            @Override
            public void c(String uri, View view, Drawable resource) {
                callback.onDrawableLoaded(uri, resource);
            }

            @Override
            public void d(String uri, View view, Bitmap resource) {
                // The first argument to onBitmapLoaded is always 0 in this file.
                callback.onBitmapLoaded(0,resource, uri);
            }

            @Override
            public void e(String uri, View view) {
            }
        } : null;
        // Unlike getDisplayOptions, an id of 0 gives null here rather than defaultOptions.
        c.g.a.c.d_2 options = (0 != defaultImageId ? getDisplayOptions(defaultImageId) : null);
        imageLoader.k(imagePath, imageView, options, new c.g.a.c.e_2() {
            @Override
            public Drawable a(String uri, InputStream inputStream) throws Throwable {
                // The whole stream is read into a byte array before GifDrawable is built, so the
                // full GIF file is held in memory.
                return new GifDrawable(StreamUtil.toByteArray(inputStream));
            }
        }, listener);
    }

    @Override
    public File getFile(String url) {
        // Returns null for a null url, when the disk cache lookup gives nothing, or when the file
        // it names no longer exists.
        if (url == null) {
            return null;
        }
        File file = imageLoader.A().get(url);
        if (file != null && file.exists()) {
            return file;
        }
        return null;
    }

    @Override
    public void loadFile(String url, final FileLoadCallback callback) {
        // callback is used without a null check, so it must be non-null. Failure (a) maps to
        // onFileFailed and success (d) to onFileLoaded; b and c are ignored.
        imageLoader.K(url, new c.g.a.c.r.a() {
            @Override
            public void a(String uri, c.g.a.c.m.b_2 failReason) {
                callback.onFileFailed(uri);
            }

            @Override
            public void d(String uri, File file) {
                callback.onFileLoaded(uri, file);
            }

            @Override
            public void b(String uri) {
            }

            @Override
            public void c(String uri) {
            }
        }, null);
    }

    @Override
    public void loadImage(String url, final ExtendedPullCallback callback) {
        imageLoader.P(url, new c.g.a.c.r.b_2() {
            @Override
            public void a(String uri, View view, c.g.a.c.m.b_2 failReason) {
                // A null callback is allowed here; every listener method checks it.
                if (callback != null) {
                    try {
                        // If failReason.b() or failReason.a() is null, the resulting
                        // NullPointerException is caught and reported as code 0 with message
                        // "error".
                        callback.onExtraResult(uri, failReason == null ? 0 : failReason.b().ordinal(),
                                failReason == null ? "" : failReason.a().getMessage());
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                        callback.onExtraResult(uri, 0, "error");
                    }
                }
            }

            @Override
            public void c(String uri, View view, Drawable resource) {
                if (callback != null) {
                    callback.onDrawableLoaded(uri, resource);
                }
            }

            @Override
            public void d(String uri, View view, Bitmap resource) {
                if (callback != null) {
                    callback.onBitmapLoaded(0, resource, uri);
                }
            }

            @Override
            public void b(String uri, View view) {
            }

            @Override
            public void e(String uri, View view) {
            }
        });
    }

    @Override
    public void pause() {
        if (imageLoader != null) {
            imageLoader.U();
        }
    }

    @Override
    public void resume() {
        if (imageLoader != null) {
            imageLoader.V();
        }
    }

    @Override
    public void pauseOnscroll(AbsListView listView, AbsListView.OnScrollListener listener) {
        // setOnScrollListener replaces any scroll listener already set on listView. The caller's
        // listener is passed into the new c.g.a.c.r.d_2 together with imageLoader and two true
        // flags.
        listView.setOnScrollListener(new c.g.a.c.r.d_2(imageLoader, true, true, listener));
    }

    @Override
    public Bitmap pullDrawabeSync(Context context, String url) {
        prepareLoad(url, context);
        return imageLoader.Q(url);
    }

    @Override
    public Bitmap pullDrawabeSync(Context context, String url, int width, int height) {
        prepareLoad(url, context);
        // A target size is passed only when both width and height are positive; otherwise the
        // single-argument call is used.
        if (width > 0 && height > 0) {
            return imageLoader.S(url, new c.g.a.c.m.e_2(width, height));
        }
        return imageLoader.Q(url);
    }

    @Override
    public Future<Drawable> pullDrawable(Context context,
            final String url,final PullCallback callback) {
        // Resolves to the six-argument overload below, with defaultImageId, width and height all
        // 0. It therefore uses defaultOptions and returns null.
        return pullDrawable(context, url, 0, 0, 0,callback);
    }

    /**
     * Forwards every call to delegate. The only addition is that b calls onBitmapCached before
     * storing, even when the store itself then fails.
     */
    private class CacheWrapper implements c.g.a.b.b.c_2<Bitmap> {
        c.g.a.b.b.c_2<Bitmap> delegate;

        public CacheWrapper(c.g.a.b.b.c_2<Bitmap> cache) {
            delegate = cache;
        }

        @Override
        public Collection<String> a() {
            return delegate.a();
        }

        @Override
        public Bitmap get(String key) {
            return delegate.get(key);
        }

        @Override
        public void clear() {
            delegate.clear();
        }

        @Override
        public boolean b(String key, Bitmap bitmap) {
            onBitmapCached(key, bitmap);
            return delegate.b(key, bitmap);
        }

        @Override
        public Bitmap remove(String key) {
            return delegate.remove(key);
        }

    }

    private void onBitmapCached(String uri, Bitmap drawable) {
    }

    @Override
    public void setImageCache(SparseArray<SoftReference<Drawable>> cache) {
    }

    @Override
    public void releaseHolderCache() {
    }

    @Override
    public void releaseResource() {
    }

    @Override
    public void finish() {
    }

    @Override
    public void deleteCacheFile(String url) {
    }

    @Override
    public void destroy() {
    }

    @Override
    public Bitmap getFromMemory(String url) {
        // Matches by prefix, so url "cover/1" also matches a key "cover/12". The first match in
        // the collection's iteration order wins.
        Bitmap da = null;
        if (null == url)
            return da;
        // The Bitmap-typed cache from imageLoader.G() is searched first. The Drawable-typed cache
        // from C() is searched only when no bitmap matched.
        c.g.a.b.b.c_2<Bitmap> bitmapCache = imageLoader.G();
        Collection<String> co = bitmapCache.a();
        for (String key : co) {
            if (key == null) {
                continue;
            }
            if (key.startsWith(url)) {
                da = bitmapCache.get(key);
                if (da != null) {
                    return da;
                }
            }
        }
        c.g.a.b.b.c_2<Drawable> drawableCache = imageLoader.C();
        Collection<String> drawCol = drawableCache.a();
        for (String key : drawCol) {
            if (key == null) {
                continue;
            }
            if (key.startsWith(url)) {
                Drawable draw = drawableCache.get(key);
                // Only BitmapDrawable entries can be returned, by extracting their bitmap. A
                // matching key holding any other drawable type is skipped.
                if (draw != null && draw instanceof BitmapDrawable) {
                    return ((BitmapDrawable) draw).getBitmap();
                }
            }
        }
        return null;
    }

    @Override
    public void pullForViewBg(String imagePath, int defaultImageId, int width,
            int height, int density, View view) {
        prepareLoad(imagePath, view.getContext());
        c.g.a.c.d_2 options;
        // A zero in any of width, height or density falls back to the cached option set for the
        // placeholder. Otherwise a fresh, uncached set with a ResizeTransform is built on each
        // call.
        if (width == 0 || height == 0 || density == 0) {
            options = getDisplayOptions(defaultImageId);
        } else {
            options = new c.g.a.c.d_2.b_2()
                    .A(defaultOptions)
                    .J(new ResizeTransform(width, height, density))
                    .M(defaultImageId).O(defaultImageId)
                    .Q(defaultImageId).u();
        }
        // Because the target is a ViewDrawableTarget, the result becomes the view's background
        // rather than an image source.
        imageLoader.t(imagePath, new ViewDrawableTarget(view), options);
    }

    /**
     * Sets whatever the loader produces as the view's background. Bitmaps are wrapped in a
     * BitmapDrawable built from the view's Resources, so the drawable takes the display density
     * from them.
     */
    private static class ViewDrawableTarget extends c.g.a.c.q.d_2 {

        public ViewDrawableTarget(View imageAware) {
            super(imageAware);
        }

        @Override
        protected void f(Bitmap bitmap, View imageAware) {
            Drawable drawable = new BitmapDrawable(imageAware.getResources(),
                    bitmap);

            ViewUtils.setBackground(imageAware, drawable);
        }

        @Override
        protected void g(Drawable drawable, View imageAware) {
            ViewUtils.setBackground(imageAware, drawable);
        }

    }

    /**
     * 显示图片
     */
    @Override
    public void pullForImageView(String imagePath, ImageView imageView) {
        prepareLoad(imagePath, imageView.getContext());
        imageLoader.m(imagePath, imageView);

    }

    /**
     * 显示图片
     * 
     * @param width view要显示的宽度
     * @param height view要显示的高度
     */
    @Override
    public void pullForImageView(String imagePath, int defaultImageId,
            int width, int height, int density, ImageView imageView) {
        // A flags value of -1 makes ResizeTransform round with ~flags equal to 0, which is the
        // same as its three-argument constructor.
        pullForImageView(imagePath, defaultImageId, width, height, density, -1,
                imageView);
    }

    /**
     * 显示图片
     * 
     * @param width view要显示的宽度
     * @param height view要显示的高度
     */
    @Override
    public void pullForImageView(String imagePath, int defaultImageId,
            int width, int height, int density, int flags, ImageView imageView) {
        prepareLoad(imagePath, imageView.getContext());
        c.g.a.c.d_2 options;
        // Same rule as pullForViewBg: a zero in any size or density argument skips the transform
        // and uses only the placeholder id.
        if (width == 0 || height == 0 || density == 0) {
            options = getDisplayOptions(defaultImageId);
        } else {
            options = new c.g.a.c.d_2.b_2()
                    .A(defaultOptions)
                    .J(new ResizeTransform(width, height, density, flags))
                    .M(defaultImageId).O(defaultImageId)
                    .Q(defaultImageId).u();
        }

        imageLoader.n(imagePath, imageView, options);
    }

    @Override
    public void pullForImageView(String imagePath, int defaultImageId,
            ImageView imageView) {
        prepareLoad(imagePath, imageView.getContext());
        // Passing zeros selects getDisplayOptions(defaultImageId), which gives defaultOptions when
        // the id is 0.
        pullForImageView(imagePath, defaultImageId, 0, 0, 0, imageView);
    }

    @Override
    public void pullForImageView(String imagePath, ImageView imageView,
            final ExtendedPullCallback callback) {
        prepareLoad(imagePath, imageView.getContext());

        // Only failures and bitmap results reach the callback; drawable results arriving in c are
        // dropped.
        c.g.a.c.r.b_2 listener = new c.g.a.c.r.b_2() {

            @Override
            public void a(String uri, View view, c.g.a.c.m.b_2 failReason) {
                if (callback != null) {
                    callback.onExtraResult(uri, failReason.b().ordinal(),
                            (null == failReason.a() ? "" : failReason.a().getMessage()));
                }
            }

            @Override
            public void b(String uri, View view) {
            }

            @Override
            public void c(String uri, View view, Drawable resource) {
            }

            @Override
            public void d(String uri, View view, Bitmap resource) {
                if (callback != null) {
                    callback.onBitmapLoaded(0,resource, uri);
                }
            }

            @Override
            public void e(String uri, View view) {
            }
        };
        // Neither an option set nor the last argument is given, so the loader's own defaults
        // apply.
        imageLoader.p(imagePath, imageView, null, listener, null);
    }

    @Override
    public Future<Drawable> pullDrawable(Context context, final String imagePath,
            int defaultImageId, int width, int height, final PullCallback callback) {
        prepareLoad(imagePath, context);
        // The width and height are wrapped together with CROP in c.g.a.c.q.c_2 as the load target,
        // and no view is involved.
        c.g.a.c.m.e_2 target = new c.g.a.c.m.e_2(width, height);
        c.g.a.c.d_2 options = getDisplayOptions(defaultImageId);
        // Only bitmap results (d) reach the callback; failures are not reported. The method
        // returns null, so no Future is ever produced.
        imageLoader.w(imagePath,
                new c.g.a.c.q.c_2(target, c.g.a.c.m.h.CROP), options,
                new c.g.a.c.r.e_2() {

                    @Override
                    public void d(String uri, View view, Bitmap resource) {
                        if (callback != null) {
                            callback.onBitmapLoaded(0,resource, uri);
                        }
                    }
                });
        return null;
    }

    @Override
    public Future<Drawable> pullDrawable(Context context, final String imagePath,
            int defaultImageId, int width, int height, int density, final PullCallback callback) {
        prepareLoad(imagePath, context);
        c.g.a.c.m.e_2 target = new c.g.a.c.m.e_2(width, height);
        // A density of 0 still installs the transform; it then scales down but skips the corner
        // step. This option set is rebuilt on each call and never cached.
        ResizeTransform transform = new ResizeTransform(width, height, density);
        c.g.a.c.d_2 options = new c.g.a.c.d_2.b_2()
                .A(defaultOptions)
                .J(transform)
                .M(defaultImageId).O(defaultImageId)
                .Q(defaultImageId).u();
        imageLoader.w(imagePath,
                new c.g.a.c.q.c_2(target, c.g.a.c.m.h.CROP), options,
                new c.g.a.c.r.e_2() {

                    @Override
                    public void d(String uri, View view, Bitmap resource) {
                        if (callback != null) {
                            callback.onBitmapLoaded(0, resource, uri);
                        }
                    }
                });
        return null;
    }

    @Override
    public Future<Drawable> pullDrawable(Context context,String url,int defaultImageId,BitmapProcessor preProcessor,BitmapProcessor postProcessor,final PullCallback callback){
        prepareLoad(url, context);

        c.g.a.c.d_2.b_2 builder = new c.g.a.c.d_2.b_2().A(defaultOptions);

        // Each non-null processor is adapted into a c.g.a.c.s.a that calls its process method.
        // preProcessor goes to J and postProcessor goes to I.
        if (preProcessor != null) {
            builder.J(new c.g.a.c.s.a() {
                @Override
                public Bitmap a(Bitmap from) {
                    return preProcessor.process(from);
                }
            });
        }
        if (postProcessor != null) {
            builder.I(new c.g.a.c.s.a() {
                @Override
                public Bitmap a(Bitmap from) {
                    return postProcessor.process(from);
                }
            });
        }

        c.g.a.c.d_2 options = builder.M(defaultImageId)
                .O(defaultImageId).Q(defaultImageId).u();

        imageLoader.L(url, options,new c.g.a.c.r.e_2(){
            @Override
            public void a(String uri, View view, c.g.a.c.m.b_2 failReason) {
                // Failures are reported only to an ExtendedPullCallback. Plain PullCallbacks hear
                // only about successful bitmaps.
                if(callback instanceof ExtendedPullCallback){
                    ((ExtendedPullCallback)callback).onExtraResult(uri, failReason.b().ordinal(), (null == failReason.a() ? "": failReason.a().getMessage()));
                }
            }

            @Override
            public void d(String uri, View view, Bitmap resource) {
                if(callback!=null){
                    callback.onBitmapLoaded(0,resource,uri);
                }
            }

        });

        return null;
    }

    @Override
    public void cancelDisplayTask(ImageView imageView) {
        // A null imageView is ignored instead of being passed on.
        if (imageLoader != null && imageView != null) {
            imageLoader.a(imageView);
        }
    }

    @Override
    public void clearCache(Context context) {
    }

    @Override
    public void clearMemoryCache() {
        if (imageLoader != null) {
            imageLoader.f();
        }
    }

    /**
     * 根据对应的资源ID获取Options
     *
     * @return 若对应的资源ID为0则返回defaultOptions，若在缓存中存在则直接返回，
     *         否则基于defaultOptions新建并缓存
     */
    private c.g.a.c.d_2 getDisplayOptions(int defaultImgId) {
        // For the id 12345 the first call builds and stores a set with 12345 in M, O and Q, and
        // later calls return that same object.
        if (0 == defaultImgId) {
            return defaultOptions;
        }
        c.g.a.c.d_2 displayOptions = optionsCache.get(defaultImgId);
        if (displayOptions == null) {
            displayOptions = new c.g.a.c.d_2.b_2()
                    .A(defaultOptions)
                    .M(defaultImgId).O(defaultImgId)
                    .Q(defaultImgId).u();
            optionsCache.put(defaultImgId, displayOptions);
        }
        return displayOptions;
    }
}
