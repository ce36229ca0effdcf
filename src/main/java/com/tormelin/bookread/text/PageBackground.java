/*
 * Keeps one process-wide page background bitmap at screen size and draws pieces of it onto reading
 * pages. A BackgroundLoader worker paints that bitmap on its own thread: it fills it with the
 * configured color, draws the optional background image in the chosen layout mode and adds
 * book-box borders. After painting it posts MSG_REFRESH to a main-looper Handler, which tells each
 * registered listener. The worker and the drawing methods share a ReentrantLock. The drawing
 * methods never wait on it: they check isLocked and skip the bitmap while the worker holds it.
 * Interrupting the worker through cancelLoading or updateSize makes a running pass return at its
 * next interrupt check without posting a refresh.
 */
package com.tormelin.bookread.text;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Xfermode;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import androidx.annotation.NonNull;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.analytics.AnalyticsReporter;
import com.tormelin.bookread.text.listener.PeriodicWorker;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.StringUtil;
import com.tormelin.common.BitmapUtils;
import com.tormelin.common.CurlUtil;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.ReentrantLock;

public class PageBackground {
    private static PageBackground instance;
    /**
     * ARGB_8888 keeps an alpha channel at four bytes per pixel.
     */
    public static final Bitmap.Config BITMAP_CONFIG = Bitmap.Config.ARGB_8888;

    public interface BackgroundListener {
        void onBackgroundChanged();
    }

    /**
     * Message code the handler reacts to by notifying listeners on the main thread.
     */
    private static final int MSG_REFRESH = 11;
    private Handler handler;
    private List<BackgroundListener> listeners = new ArrayList<BackgroundListener>();
    private BackgroundLoader loader;
    private Bitmap background;
    private BitmapShader backgroundShader;
    /**
     * Held by the worker while it creates, erases or draws into the bitmap; draw calls see it
     * locked and skip rather than block.
     */
    private ReentrantLock lock = new ReentrantLock();
    /**
     * Start at the cached screen size; the gradient uses width for its right edge and the loader
     * uses both as the tile area for the background image.
     */
    private int width, height;
    private int refreshCount = 0;

    /**
     * Allocates a screen-sized bitmap. After an OutOfMemoryError it runs System.gc and tries once
     * more, and a second failure returns null.
     */
    private Bitmap createBitmap() {
        int[] screenSize = AppUtils.getScreenSizeCached();

        try {
            return Bitmap.createBitmap(screenSize[0], screenSize[1], BITMAP_CONFIG);
        } catch (OutOfMemoryError e) {
            System.gc();
            e.printStackTrace();
            try {
                return Bitmap.createBitmap(screenSize[0], screenSize[1], BITMAP_CONFIG);
            } catch (OutOfMemoryError e2) {
                e2.printStackTrace();
                return null;
            }
        }

    }

    /**
     * Synchronized so that concurrent first calls build only one instance, and with it only one
     * loader thread.
     */
    public synchronized static PageBackground getInstance() {
        if (instance == null) {
            instance = new PageBackground();
        }
        return instance;
    }

    private PageBackground() {
        int[] screenSize = AppUtils.getScreenSizeCached();
        width = screenSize[0];
        height = screenSize[1];
        loader = new BackgroundLoader();
        // Bound to the main looper, so listener callbacks run on the UI thread even though the
        // loader posts from its worker.
        handler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(@NonNull Message msg) {
                if ((msg.what == MSG_REFRESH)) {
                    notifyListeners();
                }
            }
        };
        // The worker starts as soon as the singleton is built, so the first paint begins without
        // any explicit call.
        loader.start();
    }

    /**
     * Called only from the handler on the main thread; null entries are skipped.
     */
    private void notifyListeners() {
        for (BackgroundListener l : listeners) {
            if (l != null)
                l.onBackgroundChanged();
        }
    }

    /**
     * Decodes the left border drawable each time and recycles it in finally. The image is
     * stretched to full canvas height at its own width. loadBackground always passes false, so the
     * rotated branch is not used from there.
     */
    private void drawLeftBorder(Canvas canvas, boolean isHori) {
        Bitmap left = null;
        try {

            if (isHori) {
                left = BitmapFactory.decodeResource(ApplicationInit.appContext.getResources(), R.drawable.bookbox_hori_left);
            } else {
                left = BitmapFactory.decodeResource(ApplicationInit.appContext.getResources(), R.drawable.bookbox_left);
            }

            RectF rect = new RectF(0, 0, left.getWidth(), canvas.getHeight());
            if (isHori) {
                // For horizontal layout the canvas is turned 90 degrees about (width/2, width/2),
                // and the rectangle's bottom becomes the canvas width so it spans the rotated
                // side.
                canvas.rotate(90, canvas.getWidth() / 2, canvas.getWidth() / 2);
                rect.bottom = canvas.getWidth();
            }

            lock.lock();
            canvas.save();
            canvas.drawBitmap(left, null, rect, null);
            canvas.restore();
            lock.unlock();
        } finally {
            BitmapUtils.recycleBitmap(left);
        }
    }

    /**
     * Same as drawLeftBorder, but the strip is placed against the right edge: left = canvas width
     * minus image width.
     */
    private void drawRightBorder(Canvas canvas, boolean isHori) {
        Bitmap right = BitmapFactory.decodeResource(ApplicationInit.appContext.getResources(), R.drawable.bookbox_right);
        try {
            RectF rect = new RectF(canvas.getWidth() - right.getWidth(), 0,
                    canvas.getWidth(), canvas.getHeight());

            if (isHori) {
                canvas.rotate(90, canvas.getWidth() / 2, canvas.getWidth() / 2);

                rect.left = canvas.getHeight() - right.getWidth();
                rect.right = canvas.getHeight();
                rect.bottom = canvas.getWidth();
            }

            lock.lock();
            canvas.save();
            canvas.drawBitmap(right, null, rect, null);
            canvas.restore();
            lock.unlock();
        } finally {
            BitmapUtils.recycleBitmap(right);
        }
    }

    /**
     * Interrupts the loader; loadBackground checks isInterrupted between steps and returns without
     * sending MSG_REFRESH.
     */
    public void cancelLoading() {
        loader.interrupt();
    }

    public void addListener(BackgroundListener l) {
        listeners.add(l);
    }

    public void bindActivity(Activity activity) {
        final int code = activity.hashCode();
    }

    /**
     * Draws the whole bitmap at (0, 0). It skips drawing while the loader holds the lock or before
     * the bitmap exists, and any error is only logged.
     */
    public void drawBackground(Canvas canvas) {
        if (lock.isLocked())
            return;
        try {
            if (background != null && !background.isRecycled()) {
                canvas.drawBitmap(background, 0, 0, null);
            }
        } catch (Throwable t) {
            Logger.d(t);
        }
    }

    /**
     * Source and destination are the same rectangle, so the region is copied one-to-one at its own
     * position.
     */
    public void drawBackgroundInRect(Canvas canvas, Rect src) {
        if (src == null)
            return;

        if (lock.isLocked())
            return;
        try {
            if (background != null && !background.isRecycled()) {
                canvas.drawBitmap(background, src, src, null);
            }
        } catch (Throwable t) {
            Logger.d(t);
        }

    }

    /**
     * The first rectangle selects pixels in the background bitmap and the second is where they
     * land on the canvas, scaled to fit. A null first rectangle means the whole bitmap.
     */
    public void drawBackgroundInRects(Canvas canvas, Rect clip, Rect clipBitmap) {
        if (clipBitmap == null)
            return;

        if (lock.isLocked())
            return;

        try {
            if (background != null && !background.isRecycled()) {
                canvas.drawBitmap(background, clip, clipBitmap, null);
            }
        } catch (Throwable t) {
            Logger.d(t);
        }
    }

    /**
     * Draws a vertical fade over the strip from top to top + pageHeight, then puts the paint's
     * original shader and xfermode back so the caller's paint is unchanged.
     */
    public void drawBackgroundGradient(Canvas canvas, Paint border, int top,
                                       int pageHeight) {
        int edgeTransparent = ReadSettings.getInstance().getPageEdgeMode();
        int leftSpace = 0;
        int rightSpace = 0;
        // Margins are only used when the edge mode is nonzero and the book box is shown; otherwise
        // the strip spans the full width.
        boolean hasLeftBottom = edgeTransparent != 0 && ReadSettings.getInstance().isShowBookBox();
        if (hasLeftBottom) {
            leftSpace = CurlUtil.adjustMargin(CurlUtil.getPageMargin().left);
            rightSpace = CurlUtil.getPageMargin().right;
        }

        Shader shader = border.getShader();
        Xfermode xfermode = border.getXfermode();
        // Mode 0 erases what is already on the canvas with DST_OUT. A gradient from transparent to
        // the fade color leaves the top intact and removes more of the content toward the bottom.
        if (ReadSettings.getInstance().getPageEdgeMode() == 0) {
            border.setShader(new LinearGradient(0, top, 0, top + pageHeight, Color.TRANSPARENT
                    , ReadSettings.getInstance().getEdgeFadeColor(), Shader.TileMode.CLAMP));
            border.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
        } else {
            // Other modes paint the background bitmap through a gradient mask using SRC_ATOP, so
            // the bitmap fades in toward the bottom. When the lock is held or no shader exists,
            // the paint keeps its own shader.
            if (!lock.isLocked()) {
                Shader gradient = new LinearGradient(0, top, 0, top + pageHeight, Color.TRANSPARENT
                        , ReadSettings.getInstance().getBackgroundColor(), Shader.TileMode.CLAMP);
                if (backgroundShader != null) {
                    border.setShader(new ComposeShader(gradient,
                            backgroundShader, PorterDuff.Mode.SRC_ATOP));
                }
            }
        }
        canvas.save();
        // The rectangle runs from leftSpace to width - rightSpace and is shifted left by
        // leftSpace. With width 1080 and both margins 20, it lands at 0..1040 while the bitmap
        // shader still samples columns 20..1060.
        canvas.translate(-leftSpace, 0);
        canvas.drawRect(leftSpace, top, width - rightSpace, top + pageHeight, border);
        canvas.restore();
        border.setShader(shader);
        border.setXfermode(xfermode);
    }

    /**
     * Worker that paints the shared bitmap. It uses the outer lock, handler and settings.
     */
    private class BackgroundLoader extends PeriodicWorker {

        /**
         * Any throwable from a pass is logged and reported, so one failed pass does not escape the
         * worker.
         */
        @Override
        protected void doWork() {
            try{
                loadBackground();
            } catch (Throwable t) {
                Logger.d(t);
                AnalyticsReporter.reportTypesetError(t);
            }
        }

        /**
         * One full repaint: lazy allocation, color fill, optional image, optional borders, then
         * the refresh message. Each early return skips the refresh.
         */
        protected void loadBackground() {
            lock.lock();
            // The bitmap and its clamped shader are created once and reused by every later pass.
            if (background == null) {
                background = createBitmap();
                if (background != null && !background.isRecycled()) {
                    backgroundShader = new BitmapShader(background, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
                }
            }
            lock.unlock();

            // Allocation failed twice in createBitmap, so there is nothing to paint and listeners
            // are not told.
            if (background == null)
                return;
            Canvas canvas = new Canvas(background);
            {
                lock.lock();
                // Erasing under the lock keeps draw calls from copying a half-cleared bitmap.
                background.eraseColor(ReadSettings.getInstance().getBackgroundColor());
                lock.unlock();
                if (isInterrupted())
                    return;
                String bgPicPath = ReadSettings.getInstance().getBackgroundImagePath();
                InputStream is = null;
                Bitmap bm = null;
                try {
                    if (!StringUtil.isEmpty(bgPicPath) && !bgPicPath.equals("null")) {
                        // Paths containing the custom image folder are read from the file system;
                        // all other non-empty paths are opened as app assets. An empty path or the
                        // literal "null" means no image.
                        if (bgPicPath.contains("/smiley_image/Custom/")) {
                            is = new FileInputStream(new File(bgPicPath));
                        } else {
                            is = ApplicationInit.appContext.getAssets().open(bgPicPath);
                        }
                        bm = BitmapFactory.decodeStream(is);
                    }
                } catch (IOException e) {
                    Logger.d(e);
                } finally {
                    StreamUtil.closeQuietly(is);
                }

                if (bm != null) {
                    try {
                        if (isInterrupted())
                            return;

                        lock.lock();
                        // Lays the image out by the configured mode. Width and height are the tile
                        // area for repeat mode; the other modes fit to the canvas.
                        drawBitmapWithMode(canvas, bm, width, height, null, ReadSettings.getInstance().getBackgroundMode());
                        lock.unlock();
                        if (isInterrupted())
                            return;
                    } finally {
                        BitmapUtils.recycleBitmap(bm);
                    }
                }
                // Borders are drawn only for edge mode exactly 1 with the book box on.
                boolean leftBottom = ReadSettings.getInstance().getPageEdgeMode() == 1
                        && ReadSettings.getInstance().isShowBookBox();
                if (isInterrupted())
                    return;

                if (leftBottom)
                    drawLeftBorder(canvas, false);
                if (isInterrupted())
                    return;

                if (leftBottom)
                    drawRightBorder(canvas, false);

            }

            // Posted to the main looper; notifyListeners runs there.
            handler.sendEmptyMessage(MSG_REFRESH);
        }
    }

    /**
     * An unset mode counts as stretch, matching the default branch of drawBitmapWithMode.
     */
    public boolean isStretchBackground() {
        String mode = ReadSettings.getInstance().getBackgroundMode();
        return StringUtil.isEmpty(mode) || mode.equals("stretch");
    }

    /**
     * Ignores non-positive sizes and an unchanged width. Otherwise it stores the new width and
     * interrupts the loader's current pass.
     */
    public void updateSize(int width, int height) {
        if (width <= 0 || height <= 0) {
            return;
        }
        if (this.width == width) {
            return;
        }

        this.width = width;

        cancelLoading();
    }

    /**
     * Maps the mode id to a number and draws the bitmap accordingly. Unknown ids fall to -1, which
     * takes the stretch branch.
     */
    public void drawBitmapWithMode(Canvas canvas, Bitmap bm, int desire_width, int desire_height, Paint paint, String id) {
        if (canvas == null || bm == null) {
            return;
        }
        int mode = -1;
        switch (id) {
            case "matrix_match_top":
                mode = 0;
                break;
            case "matrix":
                mode = 1;
                break;
            case "matrix_left_top":
                mode = 2;
                break;
            case "matrix_right_top":
                mode = 3;
                break;
            case "repeat":
                mode = 4;
                break;
            case "mirror":
                mode = 5;
                break;
            case "stretch":
                mode = 6;
                break;
        }

        RectF rectF;
        switch (mode) {
            case 0:// match top
                // Fits the image to canvas width and keeps its aspect ratio with integer math. For
                // example, a 540x960 image on a 1080-wide canvas gets height 1080 * 960 / 540 =
                // 1920.
                rectF = new RectF(0, 0, canvas.getWidth(), canvas.getWidth() * bm.getHeight() / bm.getWidth());
                if (bm != null && !bm.isRecycled()) {
                    canvas.drawBitmap(bm, null, rectF, paint);
                }
                break;
            case 1: // matrix
            case 2: // left_top
            case 3: // right_top
                int left = 0, top = 0, right, bottom, w, h;
                // Picks the limiting side so the whole image fits. A 1000x1000 image on 1080x1920
                // gives ratios 1.08 and 1.92, so w = h = 1080.
                if ((float) canvas.getWidth() / bm.getWidth() > (float) canvas.getHeight() / bm.getHeight()) {
                    h = canvas.getHeight();
                    w = h * bm.getWidth() / bm.getHeight();
                } else {
                    w = canvas.getWidth();
                    h = w * bm.getHeight() / bm.getWidth();
                }
                switch (id) {
                    case "matrix_right_top":
                        left = canvas.getWidth() - w;
                        right = canvas.getWidth();
                        bottom = h;
                        break;
                    case "matrix_left_top":
                    case "matrix_match_top":
                        right = w;
                        bottom = h;
                        break;
                    default:
                        // Centres the fitted image. With the numbers above, top = (1920 - 1080) /
                        // 2 = 420 and bottom = 1500.
                        left = (canvas.getWidth() - w) / 2;
                        top = (canvas.getHeight() - h) / 2;
                        right = canvas.getWidth() - left;
                        bottom = canvas.getHeight() - top;
                        break;
                }
                rectF = new RectF(left, top, right, bottom);
                if (bm != null && !bm.isRecycled()) {
                    canvas.drawBitmap(bm, null, rectF, paint);
                }
                break;
            case 5: // mirror
            case 4: // repeat
                // Mirror and repeat share this path. Tiles are drawn unscaled from the top-left
                // corner, and these local names hide the fields.
                int width = bm.getWidth(), height = bm.getHeight();
                float bitX, bitY;
                // Rounds up so partial tiles cover the edge. A desired width of 1080 with
                // 500-pixel tiles leaves 80 over, which gives 3 columns.
                int countX = desire_width % width == 0 ? desire_width / width
                        : desire_width / width + 1;
                int countY = desire_height % height == 0 ? desire_height / height
                        : desire_height / height + 1;
                for (int y1 = 0; y1 < countY; y1++) {
                    for (int x1 = 0; x1 < countX; x1++) {
                        bitX = (float) x1 * width;
                        bitY = (float) y1 * height;
                        if (bm != null && !bm.isRecycled()) {
                            canvas.drawBitmap(bm, bitX, bitY, paint);
                        }
                    }
                }
                break;
            case 6: // stretch
            // Also taken for mode -1, so any unrecognized id stretches the image over the full
            // canvas.
            default://满屏
                rectF = new RectF(0, 0, canvas.getWidth(), canvas.getHeight());
                if (bm != null && !bm.isRecycled()) {
                    canvas.drawBitmap(bm, null, rectF, paint);
                }
                break;
        }
    }

    /**
     * Removes one matching entry from the plain list.
     */
    public void removeListener(BackgroundListener l) {
        listeners.remove(l);
    }
}
