/*
 * Wraps another IDrawablePullover and forwards calls to it, adding the current skin id to the url
 * on some image-loading paths. The pullDrawable overloads without processors and the
 * pullForImageView overloads without a callback rewrite the url. Calls that carry processors or
 * callbacks, background loads, gif display, sync pulls, cache lookups and file lookups pass the
 * url unchanged. pause, resume and clearCache do nothing here and never reach the wrapped
 * instance.
 */
package com.tormelin.common.data;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Message;
import android.util.SparseArray;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;

import com.tormelin.common.bitmaps.BitmapProcessor;
import com.tormelin.skin.SkinSettings;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.Future;

public class SkinAwareDrawablePullover implements IDrawablePullover {
    /**
     * Receives every forwarded call; this wrapper keeps no image cache of its own.
     */
    private IDrawablePullover delegate;
    /**
     * Read on each skinned call, so the skinId current at call time is used. It must be non-null
     * on those paths.
     */
    private SkinSettings skinInfo;

    public SkinAwareDrawablePullover(IDrawablePullover delegate, SkinSettings skinInfo) {
        this.delegate = delegate;
        this.skinInfo = skinInfo;
    }

    @Override
    public void loadFile(String path, final FileLoadCallback resultHandler) {
        delegate.loadFile(path, resultHandler);
    }

    @Override
    public void loadImage(String url, ExtendedPullCallback callback) {
        delegate.loadImage(url, callback);
    }

    @Override
    public void setImageCache(SparseArray<SoftReference<Drawable>> imageCache) {
        delegate.setImageCache(imageCache);
    }

    @Override
    public void deleteCacheFile(String uri) {
        delegate.deleteCacheFile(uri);
    }

    @Override
    public void displayGif(String uri, ImageView view) {
        delegate.displayGif(uri, view);
    }

    @Override
    public void pauseOnscroll(AbsListView mListView, AbsListView.OnScrollListener listener) {
        delegate.pauseOnscroll(mListView, listener);
    }

    @Override
    public void displayGif(String uri, ImageView view, ExtendedPullCallback callback) {
        delegate.displayGif(uri, view, callback);
    }

    @Override
    public void releaseHolderCache() {
        delegate.releaseHolderCache();
    }

    /**
     * Does nothing, and the delegate's resume is not called.
     */
    @Override
    public void resume() {
    }

    @Override
    public void destroy() {
        delegate.destroy();
    }

    @Override
    public void handleMessage(Message msg) {
        delegate.handleMessage(msg);
    }

    @Override
    public void pause() {
    }

    @Override
    public Bitmap pullDrawabeSync(Context context, String path) {
        return delegate.pullDrawabeSync(context, path);
    }

    @Override
    public void clearCache(Context context) {
    }

    @Override
    public Bitmap pullDrawabeSync(Context context, String path, int grayH, int grayS) {
        return delegate.pullDrawabeSync(context, path, grayH, grayS);
    }

    @Override
    public Future<Drawable> pullDrawable(Context context, String url, final PullCallback callback) {
        // Routes through this class's own overload with zero ids and zero width, so the url still
        // gets the skin id.
        return pullDrawable(context, url, 0, 0, 0, callback);
    }

    @Override
    public Future<Drawable> pullDrawable(Context context, String url, int defaultId,
            int errorId, int prefetchWidth, final PullCallback callback) {
        // The delegate receives the skinned url as its request url, along with the ids and width
        // unchanged.
        return delegate.pullDrawable(context, appendSkinId(url), defaultId, errorId, prefetchWidth, callback);
    }

    @Override
    public Future<Drawable> pullDrawable(Context context, String url, int defaultId,
            BitmapProcessor preProcessor, BitmapProcessor afterPreProcessor, final PullCallback callback) {
        // This processor overload passes the url without the skin id.
        return delegate.pullDrawable(context, url, defaultId, preProcessor, afterPreProcessor, callback);
    }

    @Override
    public Future<Drawable> pullDrawable(Context context, String url, int defaultId,
            int errorId, int prefetchWidth, int grayHSL, final PullCallback callback) {
        // Same rewrite as the overload above, with grayHSL passed through.
        return delegate.pullDrawable(context, appendSkinId(url), defaultId, errorId, prefetchWidth, grayHSL, callback);
    }

    @Override
    public void cancelDisplayTask(ImageView imageView) {
        delegate.cancelDisplayTask(imageView);
    }

    @Override
    public void displayGif(String uri, int viewWidth, ImageView view) {
        delegate.displayGif(uri, viewWidth, view);
    }

    @Override
    public void displayGif(String uri, int viewWidth, ImageView view,
                           ExtendedPullCallback callback) {
        delegate.displayGif(uri, viewWidth, view, callback);
    }

    @Override
    public void pullForImageView(String uri, ImageView imageView) {
        // Each pullForImageView overload without a callback adds the skin id before delegating.
        delegate.pullForImageView(appendSkinId(uri), imageView);
    }

    @Override
    public void pullForImageView(String uri, int defaultId, ImageView imageView) {
        delegate.pullForImageView(appendSkinId(uri), defaultId, imageView);
    }

    @Override
    public void pullForImageView(String uri, ImageView imageView,
                                 ExtendedPullCallback callback) {
        // The callback overload passes the url as given, without the skin id.
        delegate.pullForImageView(uri, imageView, callback);
    }

    @Override
    public void pullForViewBg(String uri, int defaultId, int errorId,
            int prefetchWidth, int useBestCache, View view) {
        // Background loads also use the url unchanged.
        delegate.pullForViewBg(uri, defaultId, errorId, prefetchWidth, useBestCache, view);
    }

    @Override
    public void pullForImageView(String uri, int defaultId, int errorId,
                                 int prefetchWidth, int useBestCache, ImageView imageView) {
        delegate.pullForImageView(appendSkinId(uri), defaultId, errorId, prefetchWidth, useBestCache, imageView);
    }

    @Override
    public void pullForImageView(String uri, int grayHSL, int defaultId,
                                 int errorId, int prefetchWidth, int useBestCache, ImageView imageView) {
        delegate.pullForImageView(appendSkinId(uri), grayHSL, defaultId, errorId, prefetchWidth, useBestCache, imageView);
    }

    @Override
    public void releaseResource() {
        delegate.releaseResource();
    }

    @Override
    public void finish() {
        delegate.finish();
    }

    @Override
    public Bitmap getFromMemory(String url) {
        // Memory and file lookups forward the url as given; no skin id is added here.
        return delegate.getFromMemory(url);
    }

    @Override
    public File getFile(String url) {
        return delegate.getFile(url);
    }

    @Override
    public void clearMemoryCache() {
        delegate.clearMemoryCache();
    }

    private String appendSkinId(String url) {
        // The suffix is appended unconditionally, so img/a.png with skinId 3 becomes
        // img/a.png?skinid=3. A null skinInfo throws NullPointerException.
        return url + "?skinid=" + skinInfo.skinId;
    }
}
