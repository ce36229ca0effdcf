/*
 * Contract for loading images by URL into bitmaps, drawables, files or views, with callback types
 * for the results and methods for cache control, pausing and resuming, GIF display and teardown.
 * Callers choose between synchronous calls that return a Bitmap, asynchronous calls that return a
 * Future and take a callback, and calls that bind the result straight to a view.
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

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.concurrent.Future;

public interface IDrawablePullover {
    public interface PullCallback {
        void onBitmapLoaded(int tag, Bitmap bitmap, String imgUrl);

        void onDrawableLoaded(String imgUrl, Drawable drawable);
    }

    /**
     * Adds a callback that carries a string payload along with the image URL and tag.
     */
    public interface ExtendedPullCallback extends PullCallback {
        void onExtraResult(String imgUrl, int tag, String extras);
    }

    /**
     * Gives empty bodies for all three callbacks, so a subclass overrides only the ones it needs.
     */
    public static abstract class PullCallbackAdapter implements ExtendedPullCallback {

        @Override
        public void onExtraResult(String imgUrl, int tag, String extras) {
        }

        @Override
        public void onDrawableLoaded(String imgUrl, Drawable drawable) {
        }

        @Override
        public void onBitmapLoaded(int tag, Bitmap bitmap, String imgUrl) {
        }

    }

    /**
     * Reports either the loaded file or a failure for the requested URL.
     */
    public static interface FileLoadCallback {
        void onFileLoaded(String url, File file);

        void onFileFailed(String url);
    }

    /**
     * Methods declared abstract in an interface are still implicitly public, like the ones written
     * without modifiers.
     */
    abstract void cancelDisplayTask(ImageView imageView);

    abstract void clearCache(Context context);

    abstract void clearMemoryCache();

    abstract void destroy();

    abstract void finish();

    abstract File getFile(String uri);

    abstract Bitmap getFromMemory(String url);

    abstract void loadFile(String url, FileLoadCallback callback);

    abstract void loadImage(String url, ExtendedPullCallback callback);

    abstract void pause();

    /**
     * Takes the list view together with an existing scroll listener.
     */
    abstract void pauseOnscroll(AbsListView listView, AbsListView.OnScrollListener scrollListener);

    /**
     * Returns the Bitmap directly instead of through a callback.
     */
    public abstract Bitmap pullDrawabeSync(Context context, String url);

    public abstract Bitmap pullDrawabeSync(Context context, String url, int size, int cornerRadius);

    /**
     * These overloads differ only in which sizing, corner, border and processor values they
     * accept; each returns a Future for the drawable and takes a PullCallback.
     */
    public abstract Future<Drawable> pullDrawable(Context context, String url, int width, int height,
                                                  int cornerSize, int borderSize, PullCallback callback);

    public abstract Future<Drawable> pullDrawable(Context context, String url, int size,
                                                  int cornerSize, int borderSize,
                                                  PullCallback callback);

    public abstract Future<Drawable> pullDrawable(Context context, String url, int size,
                                                  BitmapProcessor preProcessor, BitmapProcessor postProcessor,
                                                  PullCallback callback);

    public abstract Future<Drawable> pullDrawable(
            Context context, String url,
            PullCallback callback);

    /**
     * Overloads differ in the sizes, default image resource and callback they accept; the shorter
     * ones leave those choices to the implementation.
     */
    abstract void pullForImageView(String url, int width, int height, int size, int cornerSize,
                                   int defaultImg,
                                   ImageView imgView);

    abstract void pullForImageView(String url, int width, int height, int size, int cornerSize,
                                   ImageView imgView);

    abstract void pullForImageView(String url, int resId, ImageView view);

    abstract void pullForImageView(String url, ImageView imgView);

    abstract void pullForImageView(String url, ImageView imgView,
                                   ExtendedPullCallback callback);

    abstract void pullForViewBg(String url, int widthPx, int heightPx, int btmWidthPx,
                                int defIconSize, View view);

    abstract void resume();

    abstract void releaseHolderCache();

    /**
     * Accepts a cache keyed by int that holds drawables through soft references.
     */
    abstract void setImageCache(SparseArray<SoftReference<Drawable>> cache);

    void displayGif(String uri, int i, ImageView imageView);

    void displayGif(String uri, ImageView imageView);

    void displayGif(String uri, int i, ImageView imageView, ExtendedPullCallback callback);

    void displayGif(String uri, ImageView imageView, ExtendedPullCallback callback);

    void deleteCacheFile(String url);

    void handleMessage(Message msg);

    void releaseResource();
}
