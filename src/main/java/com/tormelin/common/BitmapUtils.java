/*
 * Helpers that turn images into bitmaps, reshape them and store them for the reader. Rounded
 * shapes are made by drawing an opaque mask and then painting the source with SRC_IN, so only
 * pixels under the mask survive. loadBitmap finds an image by a network URL, a directory path, an
 * EPUB or another archive, and falls back to the default cover; drawImageInternal then scales the
 * result and places it on a text page. Other methods decode with subsampling, scale, crop,
 * compress to a byte budget and save to files. Shared static state includes pageHeight, which
 * setPageHeight must set before images are laid out, line spacing and density read once at class
 * load, a cached archive extractor, and one Paint used by roundCornersWithRadius. Several methods
 * recycle the bitmap passed in, so callers must not use it afterwards.
 */
package com.tormelin.common;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.webkit.URLUtil;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.bookread.epub.EpubBookFactory;
import com.tormelin.bookread.text.textpanel.ReaderInfoPainter;
import com.tormelin.bookread.text.textpanel.ReadingPanelMargins;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.bookread.text.textpanel.PageContent.ImageSpan2;
import com.tormelin.browser.compressfile.CompressFile;
import com.tormelin.browser.compressfile.CompressFileFactory;
import com.tormelin.changdulib.io.FileNameUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.download.DownloadFactory;
import com.tormelin.download.DownloadHelper;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.setting.ReadSettings;

import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtils {

    /**
     * Byte budget in KB for compressToLimit; loops compare against MAX_SIZE_KB * BYTES_PER_KB, so
     * 500 means 512000 bytes.
     */
    private static final int MAX_SIZE_KB = 500;
    private static final int BYTES_PER_KB = 1024;
    /**
     * Starting JPEG quality for both compression loops, and the quality saveJpegDefault uses.
     */
    private static final int DEFAULT_QUALITY = 90;
    /**
     * Each over-budget pass multiplies quality by this and truncates, so quality runs 90, 76, 64,
     * 54, 45 and so on.
     */
    private static final float QUALITY_STEP = 0.85f;

    private static final Bitmap.CompressFormat JPEG_FORMAT = Bitmap.CompressFormat.JPEG;
    private static final Bitmap.CompressFormat PNG_FORMAT = Bitmap.CompressFormat.PNG;
    /**
     * Used for decode options and for the outputs of the crop, scale and compress paths; it has no
     * alpha channel and stores 2 bytes per pixel.
     */
    private static final Bitmap.Config RGB565_CONFIG = Bitmap.Config.RGB_565;

    // Flag bit constants
    public static class CornerFlags {
        /**
         * A corner is selected when the flags share any bit with its constant; each corner carries
         * a low bit (1, 2, 4, 8) and a matching bit 16 places higher, so FLAG_TOP_LEFT_MASK alone
         * also matches FLAG_TOP_LEFT_BIT.
         */
        public static final int FLAG_TOP_LEFT_MASK = 0x10000;
        private static final int FLAG_BASE_BIT = 1; //base bit
        private static final int FLAG_HIGH_BIT = 0x10000;
        public static final int FLAG_TOP_LEFT_BIT = 0x10001;
        public static final int FLAG_TOP_RIGHT = 0x20002;
        public static final int FLAG_BOTTOM_LEFT = 0x40004;
        public static final int FLAG_BOTTOM_RIGHT = 0x80008;
    }

    public static class FrameFlags {
        /**
         * Bit 20 marks a frame; clipAndPadRight tests only FLAG_BASE, so FLAG_FRAME alone keeps
         * all four corners round while FLAG_FRAME_NEXT squares the right-hand corners.
         */
        public static final int FLAG_FRAME = 1 << 20;
        private static final int FLAG_BASE = 1;
        public static final int FLAG_FRAME_NEXT = FLAG_BASE | FLAG_FRAME;
    }

    /**
     * loadBitmap keeps one extractor per archive name and builds a new one only when the file name
     * differs from archiveFileName.
     */
    private static CompressFile archiveExtractor = null;
    private static String archiveFileName = null;
    private static ReadSettings settings = ReadSettings.getInstance();
    /**
     * Read once when the class loads, so later changes to the line space setting do not reach
     * computeScale or the line snapping in drawImageInternal.
     */
    private static int lineSpacing = settings.getLineSpace();
    /**
     * Also read once at class load; loadBitmap applies it as the drawable's target density.
     */
    private static int density = settings.getTargetDensity();
    /**
     * Bottom limit for image layout; it stays 0 until setPageHeight is called.
     */
    private static int pageHeight;

    /**
     * Shared and changed on every call to roundCornersWithRadius, which sets its transfer mode to
     * SRC_IN; each call therefore clears the mode before it draws the mask.
     */
    private static Paint defaultPaint = new Paint();
    static {
        defaultPaint.setAntiAlias(true);
        defaultPaint.setColor(0xff424242);
        defaultPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
    }

    static boolean useDrawingCache = false;

    /**
     * Crop bitmap into a rounded rectangle.
     */
    public static Bitmap cropRoundedBitmap(Bitmap bitmapIn, int width, int height) {
        // Null is returned for a null or recycled input and when drawing throws.
        Bitmap output = null;
        try {
            if (!isNullOrRecycled(bitmapIn)) {
                output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);

                final int color = 0xff424242;
                final Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(color);

                final Rect rect = new Rect(0, 0, width, height);
                final RectF rectF = new RectF(rect);
                // The radius is half the shorter target side, using integer division, so a 100x60
                // target gets radius 30 and becomes a pill shape; a square target becomes a
                // circle.
                float roundPxTmp = height > width ? width / 2 : height / 2;

                Canvas canvas = new Canvas(output);
                // Start from fully transparent pixels so the area outside the mask stays clear.
                canvas.drawARGB(0, 0, 0, 0);
                canvas.drawRoundRect(rectF, roundPxTmp, roundPxTmp, paint);
                // SRC_IN keeps source pixels only where the mask drawn above is opaque.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                // Source and destination rectangles are the same, so the input is not scaled: its
                // top-left width x height region is copied, and any part of the target the input
                // does not reach stays transparent.
                canvas.drawBitmap(bitmapIn, rect, rect, paint);
                canvas.save();
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return output;
    }

    /**
     * Round the corners of a bitmap with the default radius (9dp).
     */
    public static Bitmap roundCornersDefault(Bitmap bitmapIn) {
        // The 9dp radius is converted to whole pixels before the corners are rounded.
        return roundCornersWithRadius(bitmapIn, AppUtils.dpToPxInt(9f));
    }

    /**
     * Round the corners of a bitmap; corners selected by the flags stay square.
     */
    public static Bitmap roundCornersWithFlags(Bitmap bitmapIn, int radius, int flags) {
        Bitmap output = null;
        try {
            if (!isNullOrRecycled(bitmapIn)) {
                // The output matches the input's size and is ARGB_8888, so the clipped corners can
                // be transparent.
                output = Bitmap.createBitmap(bitmapIn.getWidth(), bitmapIn.getHeight(), Bitmap.Config.ARGB_8888);
                final int color = 0xff000000;
                int w = bitmapIn.getWidth(), h = bitmapIn.getHeight();
                Canvas canvas = new Canvas(output);
                canvas.drawARGB(0, 0, 0, 0);

                final Paint paint = new Paint();
                paint.setAntiAlias(true);
                paint.setColor(color);

                final RectF rectF = new RectF(0, 0, w, h);
                // The full rounded mask is drawn first; the checks below then paint squares back
                // over selected corners, so those corners stay square after SRC_IN.
                canvas.drawRoundRect(rectF, radius, radius, paint);
                //只处理左上圆角
                if ((flags & CornerFlags.FLAG_TOP_LEFT_BIT) > 0) {
                    // A radius x radius square at the top-left covers the arc cut out by the
                    // rounded rectangle.
                    canvas.drawRect(new Rect(0, 0, radius, radius), paint);
                }

                //只处理右上圆角
                if ((flags & CornerFlags.FLAG_TOP_RIGHT) > 0) {
                    canvas.drawRect(new Rect(w - radius, 0, w, radius), paint);
                }

                //只处理左下圆角
                if ((flags & CornerFlags.FLAG_BOTTOM_LEFT) > 0) {
                    canvas.drawRect(new Rect(0, h - radius, radius, h), paint);
                }

                //只处理右下圆角
                if ((flags & CornerFlags.FLAG_BOTTOM_RIGHT) > 0) {
                    canvas.drawRect(new Rect(w - radius, h - radius, w, h), paint);
                }
                // Only after every mask piece is drawn does the paint switch to SRC_IN, so the
                // bitmap lands inside the combined shape.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                Rect rectSrc = new Rect(0, 0, w, h);
                canvas.drawBitmap(bitmapIn, rectSrc, rectSrc, paint);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return output;
    }

    /**
     * Round the corners with the default radius; when the flags carry the frame's base bit the
     * right-hand corners stay square, so the image sits flush against a frame on its right.
     */
    public static Bitmap clipAndPadRight(Bitmap bitmapIn, int flags) {
        int radius = AppUtils.dpToPxInt(9f);
        // Only bit 1 is tested; for example FLAG_FRAME (1 << 20) gives 0 here and all four corners
        // are rounded.
        if ((flags & FrameFlags.FLAG_BASE) == 0) {
            return roundCornersWithRadius(bitmapIn, radius);
        }
        // The right-hand corners are squared, so the image's right edge meets the frame without
        // gaps.
        return roundCornersWithFlags(bitmapIn, radius, CornerFlags.FLAG_TOP_RIGHT | CornerFlags.FLAG_BOTTOM_RIGHT);
    }

    /**
     * Round the corners of a bitmap with all four corners having the specified radius.
     */
    public static Bitmap roundCornersWithRadius(Bitmap bitmapIn, int radius) {
        Bitmap output = null;
        try {
            if (!isNullOrRecycled(bitmapIn)) {
                output = Bitmap.createBitmap(bitmapIn.getWidth(), bitmapIn.getHeight(), Bitmap.Config.ARGB_8888);

                // The shared paint may still hold SRC_IN from an earlier call; clearing it lets
                // the mask draw onto the empty canvas.
                final Paint paint = defaultPaint;
                paint.setXfermode(null);

                final Rect rect = new Rect(0, 0, bitmapIn.getWidth(), bitmapIn.getHeight());
                final RectF rectF = new RectF(rect);

                Canvas canvas = new Canvas(output);
                canvas.drawARGB(0, 0, 0, 0);
                // The mask colour does not matter, because SRC_IN uses only its alpha; with radius
                // 0, as in cropNoRadius, the result is a plain rectangular copy.
                canvas.drawRoundRect(rectF, radius, radius, paint);
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
                canvas.drawBitmap(bitmapIn, rect, rect, paint);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return output;
    }

    /**
     * Apply a Ximalaya-style overlay to a bitmap.
     */
    public static Bitmap applyXimalayaOverlay(Bitmap bitmap, int heightDp) {
        // Returns null for a null or recycled bitmap and when building the layered image throws.
        try {
            if (!isNullOrRecycled(bitmap)) {
                return applyXimalayaLayer(ApplicationInit.appContext, bitmap);
            }
        } catch (Exception e) {
            Logger.error(e);
        }
        return null;
    }

    /**
     * Draw a image element in the TXT reader.
     */
    public static int drawImageElement(TextPanel2 panel, ImageSpan2 span, Paint paint, float startY, boolean explicit) {
        // Flags 0 selects the full-size placement branch, and keepSize false enables the check
        // that defers an image that does not fit the page.
        int defaultFlags = 0;
        // The span's name, subtitle and extra are passed as the image name, book path and file
        // name.
        Bitmap bmp = loadBitmap(span.getName(), span.getSubtitle(), span.getExtra());
        return drawImageInternal(panel, span, paint, bmp, startY, explicit, defaultFlags, false);
    }

    /**
     * Internal: draw a image; a positive flags value is the left offset of a small inline icon.
     */
    private static int drawImageInternal(TextPanel2 panel, ImageSpan2 span, Paint paint, Bitmap bmp, float startY, boolean explicit, int flags, boolean keepSize) {
        // A missing bitmap takes no height on the page, so the caller's layout position does not
        // move.
        if (bmp == null) {
            Logger.error("drawBitmap() bitmap is Null ...");
            return 0;
        }

        // An image whose base name is "cover", such as images/cover.jpg, is stretched to the rest
        // of the page rather than drawn at its natural size.
        boolean isCover = "cover".equals(FileNameUtils.getBaseName(span.getName()));
        int horizontalPadding = TextPanel2.getGlobalOffset();
        panel.getRenderer();

        int lineHeight = TextDraw.lineHeight;
        int availWidth = panel.getWidth() - horizontalPadding;

        // In turn-page mode 1, the page margins from CurlUtil narrow the width available to the
        // image.
        if (ReadSettings.getInstance().getTurnPageMode() == 1) {
            Rect margins = CurlUtil.getPageMargins();
            availWidth -= margins.left + margins.right;
        }

        int drawWidth, drawHeight;
        int bottomLimit = pageHeight;

        if (isCover) {
            // The cover fills from startY to the page bottom; for pageHeight 1000 and startY 200.0
            // this gives (int) 799.5 = 799.
            drawHeight = (int) (bottomLimit - startY - 0.5);
            drawWidth = availWidth;
        } else {
            drawHeight = bmp.getHeight();
            drawWidth = bmp.getWidth();
        }

        if (!keepSize) {
            // When the image is taller than the remaining space and startY is past the first line
            // area, pageHeight is returned instead of drawing; at the top of a page the image is
            // scaled down to fit instead.
            if (drawHeight > bottomLimit - startY - 0.5 && !isLineExceeding(startY, paint) && !explicit) {
                return bottomLimit;
            }
        }

        int lineHeightPx = (int) (paint.getTextSize());
        float bottom = bottomLimit;
        // The scale never exceeds 1, so small images keep their size and large ones shrink to the
        // tighter of the remaining height and the available width.
        float scale = computeScale((int) (bottom - startY), availWidth, drawHeight, drawWidth, (int) paint.getTextSize());
        float scaledH = drawHeight * scale;
        int itemHeightPx = (int) scaledH;
        float scaledW = scale * drawWidth;
        int itemWidthPx = (int) scaledW;

        // The image's top sits one text size above startY.
        float spaceTop = startY - lineHeightPx;
        int spacing = lineSpacing;
        // Counts the line pitches the scaled image covers, minus one; with text size 40, spacing
        // 10 and a scaled height of 260, this gives 260 / 50 - 1 = 4.
        int totalLines = itemHeightPx / (lineHeightPx + spacing) - 1;
        float imageHeight = (lineHeightPx + spacing) * totalLines;
        // Near the top of the page, where spaceTop is under one line, the space above the image is
        // added to the used height.
        float usedHeight = spaceTop < lineHeightPx + 0.1 ? imageHeight + spaceTop : imageHeight;

        if (usedHeight < pageHeight) {
            // The returned height snaps to whole line pitches, 4 * 50 = 200 in the example above;
            // the drawn rectangle below still uses scaledH.
            itemHeightPx = (spacing + lineHeightPx) * totalLines;
        }

        // The image is added only if it fits above the page bottom or is explicit; otherwise
        // nothing is drawn, but the height is still returned.
        if (itemHeightPx + spaceTop <= bottom || explicit) {
            // Centres the image in the available width; an available width of 600 and an image
            // width of 400 give a left edge of 100.
            float cx = (availWidth - itemWidthPx) / 2f;
            RectF rect;
            // A positive flags value is used as the left x of a small icon. The icon is 1.5 text
            // sizes square, using integer math, so text size 25 gives 37, and it reserves two text
            // sizes of height.
            if (flags > 0) {
                float left = flags;
                float cy = spaceTop - lineHeightPx;
                float iconSize = lineHeightPx * 3 / 2;
                rect = new RectF(left, cy, left + iconSize, iconSize + cy);
                itemHeightPx = lineHeightPx * 2;
            } else {
                rect = new RectF(cx, spaceTop, cx + scaledW, scaledH + spaceTop);
            }

            span.setPosition(rect.left, rect.top);
            // Scales with filtering to the rectangle's truncated size; the span keeps this copy,
            // not bmp.
            Bitmap scaled = Bitmap.createScaledBitmap(bmp, (int) rect.width(), (int) rect.height(), true);
            if (flags > 0) {
                scaled = AppUtils.scaleBitmap(scaled, scaled.getWidth(), scaled.getHeight());
            }
            ignoreBitmaps(bmp, scaled);
            span.setBitmap(scaled);
            // The span carries both its position and its bitmap, so the renderer can draw it
            // without recomputing layout.
            panel.getRenderer().addImage(span);
        }

        return itemHeightPx;
    }

    /**
     * Any drawable that is not a BitmapDrawable, such as a StateListDrawable or LayerDrawable,
     * yields null, so the null or recycled checks below treat it as having no bitmap.
     */
    public static Bitmap getBitmap(Drawable drawable) {
        if (drawable != null && drawable instanceof BitmapDrawable)
            return ((BitmapDrawable) drawable).getBitmap();
        return null;
    }

    /**
     * Convert a Drawable to PNG byte array.
     */
    public static byte[] toPngBytes(Drawable drawable) {
        // Returns null for drawables without a bitmap and when compression fails; PNG is lossless,
        // so the quality of 100 has no effect.
        Bitmap bitmap = getBitmap(drawable);
        byte[] bytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                bytes = os.toByteArray();
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                try {
                    os.close();
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }
        }
        return bytes;
    }

    /**
     * Compute the average color of a bitmap by sampling 100 points.
     */
    public static int getAverageColor(Bitmap sourceBitmap) {
        // Samples a 10x10 grid from the top-left corner in steps of width / 10 and height / 10; a
        // width of 205 gives steps of 20 at x = 0, 20, ..., 180, and a width below 10 samples only
        // column 0.
        int bitmapWidth = sourceBitmap.getWidth();
        int bitmapHeight = sourceBitmap.getHeight();
        int colorSampleNumbers = 10;
        int color;
        int a = 0, r = 0, g = 0, b = 0;
        int widthStep = bitmapWidth / colorSampleNumbers;
        int heightStep = bitmapHeight / colorSampleNumbers;
        for (int indexSampleXY = 0; indexSampleXY < colorSampleNumbers; indexSampleXY++) {
            for (int widthSampleXY = 0; widthSampleXY < colorSampleNumbers; widthSampleXY++) {
                // The outer loop index moves x and the inner one moves y.
                color = sourceBitmap.getPixel(indexSampleXY * widthStep, widthSampleXY * heightStep);
                a += Color.alpha(color);
                r += Color.red(color);
                g += Color.green(color);
                b += Color.blue(color);
            }
        }

        // The sums are at most 100 * 255, so they fit an int; each channel's average is truncated.
        a = a / (colorSampleNumbers * colorSampleNumbers);
        r = r / (colorSampleNumbers * colorSampleNumbers);
        g = g / (colorSampleNumbers * colorSampleNumbers);
        b = b / (colorSampleNumbers * colorSampleNumbers);
        return Color.argb(a, r, g, b);
    }

    /**
     * Compute a scale factor to fit height/width within space constraints.
     */
    public static float computeScale(int availHeight, int availWidth, int height, int width, int textSize) {
        // The height ratio reserves 5px plus two line spacings, and the width ratio removes 5px
        // plus the left and bottom reading margins; with availHeight 800, lineSpacing 10 and an
        // image height of 1560, the height ratio is 775 / 1560, about 0.497.
        float scale = Math.min((availHeight - 5f - lineSpacing * 2) / height, (float) (availWidth - 5 - ReadingPanelMargins.leftMargin - ReadingPanelMargins.bottomMargin) / width);
        return Math.min(1f, scale);
    }

    /**
     * An empty dir is returned as given. A zip or rar name maps to the "temp/" storage directory,
     * other non-EPUB, non-CHM names keep dir, and an empty name or an EPUB or CHM name drops dir's
     * last path component, so "/sd/a/b.html" gives "/sd/a".
     */
    public static String resolveDirectory(String dir, String fileName) {
        if (!TextUtils.isEmpty(dir)) {
            if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".epub") && !fileName.endsWith(".chm")) {
                if (fileName.endsWith(".zip")) {
                    dir = StorageUtils.ensureDirectory("temp/");
                } else if (fileName.endsWith(".rar")) {
                    dir = StorageUtils.ensureDirectory("temp/");
                }
            } else {
                int index = dir.lastIndexOf(File.separator);
                if (index >= 0) {
                    dir = dir.substring(0, index);
                }
            }
        }
        return dir;
    }

    /**
     * Returns the decoded image or the default cover; null only if both fail to decode. An empty
     * imgName skips the lookup and goes straight to the cover fallback.
     */
    public static Bitmap loadBitmap(String imgName, String bookPath, String fileName) {
        InputStream is = null;
        if (!TextUtils.isEmpty(imgName)) {
            try {
                // Network URLs are streamed through the GET downloader; every other name is
                // treated as a file path.
                if (URLUtil.isNetworkUrl(imgName)) {
                    is = DownloadHelper.getDownloader(DownloadFactory.RequestMethod.get).openStream(imgName, -1);
                } else {
                    String dirPath = resolveDirectory(bookPath, fileName);
                    String relativeImgPath = null;
                    // A name that already begins with the resolved directory is used as is;
                    // otherwise the directory is prepended with exactly one separator between
                    // them.
                    if (!imgName.startsWith(dirPath)) {
                        // For archive books, the book's subfolder inside the extraction directory
                        // is prepended, and that relative path is kept for extraction.
                        if (!TextUtils.isEmpty(fileName) && !fileName.endsWith(".epub") && !fileName.endsWith(".chm")) {
                            imgName = resolvePath(imgName, bookPath, fileName);
                            relativeImgPath = imgName;
                        }
                        if (dirPath.endsWith(File.separator)) {
                            imgName = dirPath + imgName;
                        } else {
                            imgName = dirPath + File.separator + imgName;
                        }
                    }
                    Logger.debug(imgName);
                    File img = new File(imgName);
                    // Extraction is tried only when the file is missing and a book file name is
                    // known.
                    if (!img.exists() && !TextUtils.isEmpty(fileName)) {
                        if (fileName.endsWith(".epub")) {
                            // When asynchronous extraction starts, the thread polls every 100ms up
                            // to 300 times, blocking for at most about 30 seconds until the file
                            // appears.
                            if (EpubBookFactory.open(fileName).extractAsync(imgName)) {
                                try {
                                    int timeout = 0;
                                    while (!img.exists() && timeout < 300) {
                                        Thread.sleep(100);
                                        timeout++;
                                    }
                                } catch (Throwable e) {
                                    Logger.error(e);
                                }
                            } else if (EpubBookFactory.open(fileName).extractSync(imgName)) {
                                img = new File(imgName);
                            }
                        } else {
                            // The cached extractor is reused while the same archive is read and
                            // replaced when the name changes.
                            if (archiveExtractor == null || !fileName.equals(archiveFileName)) {
                                archiveExtractor = CompressFileFactory.createCompressFile(fileName);
                                archiveFileName = fileName;
                            }
                            // Extracts the book-relative path into the temp directory; the exists
                            // check below then finds the file.
                            archiveExtractor.extractFile2(relativeImgPath, false);
                        }
                    }
                    // A file that is still missing is replaced by the default cover stream; the
                    // catch below does the same when lookup or extraction throws.
                    if (img.exists()) {
                        is = new FileInputStream(img);
                    } else {
                        is = ReadSettings.getInstance().getDefaultCoverStream();
                    }
                }
            } catch (Exception e) {
                is = ReadSettings.getInstance().getDefaultCoverStream();
                Logger.error(e);
            }
        }

        BitmapDrawable drawable;
        try {
            // Decodes the whole stream; the finally block closes it whether decoding succeeds or
            // fails.
            drawable = new BitmapDrawable(is);
        } catch (Exception e) {
            Logger.error(e);
            drawable = null;
        } finally {
            StreamUtil.closeQuietly(is);
        }

        // fall back to the default cover
        if (drawable == null || drawable.getBitmap() == null) {
            // A second fallback runs when decoding gave no bitmap, for example when the stream
            // stayed null because imgName was empty.
            try {
                is = settings.getDefaultCoverStream();
                drawable = new BitmapDrawable(is);
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                StreamUtil.closeQuietly(is);
            }
        }

        if (drawable != null && drawable.getBitmap() != null) {
            // The density read at class load is applied to the drawable before its bitmap is
            // returned.
            drawable.setTargetDensity(density);
            return drawable.getBitmap();
        }
        return null;
    }

    /**
     * Decodes the full image just to read its height; because of loadBitmap's fallback, a missing
     * image reports the default cover's height, and 0 only when nothing decodes.
     */
    public static int getBitmapHeight(String imgName, String bookPath, String fileName) {
        int height = 0;
        Bitmap bmp = loadBitmap(imgName, bookPath, fileName);
        if (bmp == null) {
            return height;
        }
        height = bmp.getHeight();
        return height;
    }

    /**
     * Resource id 0 or a failed lookup gives a zero size; drawables without an intrinsic size
     * report -1 for that side.
     */
    public static ScreenSize getResourceSize(int resId) {
        ScreenSize size = new ScreenSize(0, 0);
        if (resId != 0) {
            try {
                Drawable drawable = ApplicationInit.appContext.getResources().getDrawable(resId);
                if (drawable != null) {
                    size = new ScreenSize(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return size;
    }

    public static ScreenSize getImageSize(String filePath) {
        ScreenSize size = new ScreenSize(0, 0);
        if (!TextUtils.isEmpty(filePath)) {
            File file = new File(filePath);
            if (file.exists()) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // Only the header is read, so no pixel memory is used; a file that cannot be
                // decoded leaves outWidth and outHeight at -1.
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(filePath, options);
                size = new ScreenSize(options.outWidth, options.outHeight);
            }
        }
        return size;
    }

    /**
     * Row stride times height; a 100x50 ARGB_8888 bitmap gives 400 * 50 = 20000 bytes.
     */
    public static int getBitmapByteCount(Bitmap bitmap) {
        return (bitmap.getRowBytes() * bitmap.getHeight());
    }

    /**
     * dpUnit is a TypedValue COMPLEX_UNIT_* constant; results are truncated, so 48 dp at density
     * 3.0 gives 144.
     */
    public static ScreenSize dpToSize(int dpWidth, int dpHeight, int dpUnit) {
        DisplayMetrics metrics = ApplicationInit.appContext.getResources().getDisplayMetrics();
        float width = TypedValue.applyDimension(dpUnit, dpWidth, metrics);
        float height = TypedValue.applyDimension(dpUnit, dpHeight, metrics);
        return new ScreenSize((int) width, (int) height);
    }

    /**
     * Tries states1, then states2 if that yields no drawable, then an empty state set; the list is
     * left in whichever state was set last, which changes the caller's drawable.
     */
    public static Drawable getStateDrawable(StateListDrawable stateList, int[] states1, int[] states2) {
        Drawable localDrawable = null;
        if (stateList != null) {
            if (states1 != null && states2 != null) {
                stateList.setState(states1);
                localDrawable = stateList.getCurrent();
                if (localDrawable == null) {
                    stateList.setState(states2);
                    localDrawable = stateList.getCurrent();
                }
            } else if (states1 != null && states2 == null) {
                stateList.setState(states1);
                localDrawable = stateList.getCurrent();
            } else if (states1 == null && states2 != null) {
                stateList.setState(states2);
                localDrawable = stateList.getCurrent();
            }

            if (localDrawable == null) {
                stateList.setState(new int[]{});
                localDrawable = stateList.getCurrent();
            }
        }
        return localDrawable;
    }

    /**
     * True while the given y is still inside the first line area, that is, less than one text size
     * plus the chapter name height plus the top margin.
     */
    private static final boolean isLineExceeding(float screenSpaceRemaining, Paint paint) {
        return screenSpaceRemaining < paint.getTextSize() + ReaderInfoPainter.getInstance().getChapterNameHeight()
                + ReadingPanelMargins.topMargin + 0.01f;
    }

    /**
     * Expects bookPath to begin with the resolved directory. With dirPath "/x/temp/" and bookPath
     * "/x/temp/text/ch1.html", the last separator is at 12, so "text/" is placed before imgName; a
     * book directly inside dirPath leaves imgName unchanged.
     */
    public static String resolvePath(String imgName, String bookPath, String fileName) {
        String dirPath = resolveDirectory(bookPath, fileName);
        int dirLength = dirPath.length();
        String separator = File.separator;
        int lastSepIndex = bookPath.lastIndexOf(separator);

        if (!dirPath.endsWith(separator)) {
            dirLength++;
        }
        lastSepIndex++;
        if (lastSepIndex > dirLength) {
            return bookPath.substring(dirLength, lastSepIndex) + imgName;
        }
        return imgName;
    }

    /**
     * Check whether a bitmap is null or has been recycled.
     */
    public static boolean isNullOrRecycled(Bitmap bitmap) {
        return bitmap == null || bitmap.isRecycled();
    }

    /**
     * Check whether a drawable's underlying bitmap is null or has been recycled.
     */
    public static boolean isDrawableNullOrRecycled(Drawable drawable) {
        // True for drawables that are not bitmaps as well, because getBitmap returns null for
        // them.
        return isNullOrRecycled(getBitmap(drawable));
    }

    /**
     * Check whether a bitmap has been recycled (null-safe).
     */
    public static boolean isBitmapRecycled(Bitmap bitmap) {
        return bitmap != null && bitmap.isRecycled();
    }

    /**
     * Check whether a drawable's underlying bitmap has been recycled (null-safe).
     */
    public static boolean isDrawableRecycled(Drawable drawable) {
        // False for drawables that are not bitmaps, since there is no bitmap to be recycled.
        return isBitmapRecycled(getBitmap(drawable));
    }

    /**
     * Load a drawable from an asset/file path.
     */
    public static Drawable loadDrawable(String imgName) {
        Drawable drawable = null;
        if (!TextUtils.isEmpty(imgName)) {
            try {
                Bitmap bitmap;
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 4 decodes a quarter of each side, so one sixteenth of the
                // pixels.
                options.inSampleSize = 4;
                Rect rect = new Rect();
                // Paths under the custom smiley folder are read from the file system; all other
                // names are opened as assets.
                if (imgName.contains("/smiley_image/Custom/")) {
                    FileInputStream fis = new FileInputStream(new File(imgName));
                    bitmap = BitmapFactory.decodeStream(fis, rect, options);
                    StreamUtil.closeQuietly(fis);
                } else {
                    InputStream is = ApplicationInit.appContext.getAssets().open(imgName);
                    bitmap = BitmapFactory.decodeStream(is, rect, options);
                    StreamUtil.closeQuietly(is);
                }
                drawable = toDrawable(bitmap);
            } catch (Exception ex) {
                drawable = ApplicationInit.appContext.getResources().getDrawable(R.drawable.default_cover);
            }
        }
        // A failed or null decode falls back to the default cover resource, so a non-empty name
        // never yields null.
        return drawable == null ? ApplicationInit.appContext.getResources().getDrawable(R.drawable.default_cover) : drawable;
    }

    public static BitmapDrawable toBitmapDrawable(Bitmap bitmap) {
        BitmapDrawable drawable = null;
        if (bitmap != null && !bitmap.isRecycled()) {
            drawable = new BitmapDrawable(bitmap);
            // Density is taken from the current settings, not from the value cached at class load.
            drawable.setTargetDensity(ReadSettings.getInstance().getTargetDensity());
        }
        return drawable;
    }

    public static BitmapDrawable createBitmapDrawable(String filePath) {
        BitmapDrawable drawable = null;
        if (!TextUtils.isEmpty(filePath)) {
            drawable = new BitmapDrawable(filePath);
            drawable.setTargetDensity(ReadSettings.getInstance().getTargetDensity());
        }
        return drawable;
    }

    /**
     * Same encoding as toPngBytes, but it takes the bitmap directly and returns null for a null
     * bitmap or a compression error.
     */
    public static byte[] bitmapToPngBytes(Bitmap bitmap) {
        byte[] bytes = null;
        if (bitmap != null) {
            ByteArrayOutputStream os = new ByteArrayOutputStream();
            try {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
                os.flush();
                bytes = os.toByteArray();
            } catch (Exception e) {
                Logger.error(e);
            } finally {
                try {
                    os.close();
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }
        }
        return bytes;
    }

    public static Drawable toDrawable(Bitmap bitmap) {
        Drawable drawable = null;
        if (bitmap != null) {
            // No target density is set here, unlike toBitmapDrawable.
            drawable = new BitmapDrawable(bitmap);
        }
        return drawable;
    }

    public static void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Crop and scale a bitmap to fit the target width and height.
     */
    public static Bitmap centerCropBitmap(Bitmap originalBitmap, int width, int height) {
        int originalHeight = originalBitmap.getHeight();
        int originalWidth = originalBitmap.getWidth();
        Bitmap resultBitmap;

        final Paint filter = new Paint();
        filter.setAntiAlias(true);

        // Already the target size, so the input is returned without being copied or recycled.
        if (originalHeight == width && originalWidth == height) {
            return originalBitmap;
        }

        // Compute scaling factors
        Matrix m = new Matrix();
        float scaleW = (float) height / originalWidth;
        float scaleH = (float) width / originalHeight;
        float scale = 1;

        // Taking the larger ratio makes the image cover the whole target; the overflow on the
        // other axis is cut off evenly by the centring below. Scale stays 1 only when no ratio is
        // below 1 and the target sides are not both strictly larger.
        if ((width > originalHeight && height > originalWidth) || (width < originalHeight && height < originalWidth)) {
            scale = Math.max(scaleW, scaleH);
        } else if (scaleH < 1 || scaleW < 1) {
            scale = Math.max(scaleW, scaleH);
        }
        m.postScale(scale, scale);

        resultBitmap = Bitmap.createBitmap(height, width, RGB565_CONFIG);

        // Apply scale
        Canvas resizeCanvas = new Canvas(resultBitmap);
        // Shifts the scaled image so that equal amounts overflow each side.
        m.postTranslate((height - (originalWidth * scale)) / 2.0f, (width - (originalHeight * scale)) / 2.0f);
        resizeCanvas.drawBitmap(originalBitmap, m, filter);

        //Recycle bitmap
        originalBitmap.recycle();
        System.gc();

        return resultBitmap;
    }

    /**
     * Recycle a drawable and its underlying bitmap.
     */
    public static void recycleDrawable(Drawable drawable) {
        // Layers are handled recursively; only a BitmapDrawable's bitmap is recycled, while state
        // lists and other drawables just lose their callback.
        if (drawable != null) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int count = layerDrawable.getNumberOfLayers();
                for (int i = 0; i < count; i++) {
                    Drawable childDrawable = layerDrawable.getDrawable(i);
                    recycleDrawable(childDrawable);
                }
            } else if (drawable instanceof StateListDrawable) {
                drawable.setCallback(null);
            } else if (drawable instanceof BitmapDrawable) {
                drawable.setCallback(null);
                Bitmap bmp = getBitmap(drawable);
                if (bmp != null && !bmp.isRecycled()) {
                    // After this, nothing that holds this bitmap can draw it.
                    bmp.recycle();
                }
            } else {
                drawable.setCallback(null);
            }
        }
    }

    /**
     * Decode a file and center-crop it to the given size.
     */
    public static Bitmap decodeAndCenterCrop(String pathName, int width, int height) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inJustDecodeBounds = true;
            // The first pass reads only the bounds and returns null; the second pass decodes with
            // a sample size.
            bmp = BitmapFactory.decodeFile(pathName, opts);
            opts.inJustDecodeBounds = false;
            int desired = Math.max(width, height);
            // For a 4000x3000 image and an 800x600 target this is floor(4000 / 800) = 5, which the
            // decoder rounds down to 4, giving 1000x750; a result of 0 for small images decodes at
            // full size.
            opts.inSampleSize = (int) Math.floor((float) Math.max(opts.outHeight, opts.outWidth) / desired);
            bmp = BitmapFactory.decodeFile(pathName, opts);
            return centerCropBitmap(bmp, width, height);
        } catch (Exception e) {
            // On failure, bmp is null or the decoded but uncropped bitmap, depending on where it
            // failed.
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Recursively clear drawable callbacks.
     */
    public static void clearCallbacks(Drawable drawable) {
        // Unlike recycleDrawable, this only detaches callbacks and leaves every bitmap usable.
        if (drawable != null) {
            if (drawable instanceof LayerDrawable) {
                LayerDrawable layerDrawable = (LayerDrawable) drawable;
                int count = layerDrawable.getNumberOfLayers();
                for (int i = 0; i < count; i++) {
                    Drawable childDrawable = layerDrawable.getDrawable(i);
                    clearCallbacks(childDrawable);
                }
            } else {
                drawable.setCallback(null);
            }
        }
    }

    /**
     * Compress a bitmap so that its byte size is at most 500KB.
     */
    public static Bitmap compressToLimit(Bitmap bitmapIn) {
        Bitmap bmp = null;
        try {
            // compressToSize recycles bitmapIn on success; only on an IOException is the input
            // itself returned.
            bmp = compressToSize(bitmapIn, MAX_SIZE_KB);
        } catch (IOException e) {
            bmp = bitmapIn;
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Round the corners of a bitmap, drawing it into the given rectangle.
     */
    public static Bitmap cropRoundedRect(Bitmap bitmapIn, Rect rect, int roundPx, Bitmap.Config config) {
        if (bitmapIn == null || bitmapIn.isRecycled()) {
            return null;
        }
        final Rect rectTmp = new Rect(0, 0, bitmapIn.getWidth(), bitmapIn.getHeight());
        // A null rect uses the bitmap's own bounds; otherwise the whole bitmap is stretched into
        // rect and the output is sized to rect's width and height.
        Rect descRect = (null == rect ? rectTmp : rect);
        Bitmap output = Bitmap.createBitmap(descRect.right - descRect.left, descRect.bottom - descRect.top, config);
        Canvas canvas = new Canvas(output);
        final Paint paint = new Paint();
        final RectF rectF = new RectF(descRect);
        paint.setAntiAlias(true);
        canvas.drawColor(Color.TRANSPARENT);
        paint.setColor(0xff424242);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmapIn, rectTmp, descRect, paint);
        return output;
    }

    /**
     * Compress a bitmap to a target KB size.
     */
    public static Bitmap compressToSize(Bitmap bitmapSrc, int maxSizeKB) throws IOException {
        int baos_length = -1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = RGB565_CONFIG;
        options.inPurgeable = true;
        options.inInputShareable = true;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = DEFAULT_QUALITY;
        // Encodes at the current quality, stops as soon as the bytes fit the budget, and otherwise
        // clears the buffer and retries at 85% quality; a 600KB result at 90 is retried at 76.
        while (bitmapSrc.compress(JPEG_FORMAT, quality, baos)) {
            baos_length = baos.toByteArray().length;
            if (baos_length <= maxSizeKB * BYTES_PER_KB) {
                break;
            }
            baos.reset();
            quality = (int) (quality * QUALITY_STEP);
        }
        // Still -1 only when the very first compress call returned false.
        if (baos_length < 0) {
            throw new RuntimeException("Can't compress the bitmap , check the CompressFormat ");
        }
        // The source is recycled before the JPEG bytes are decoded again as RGB_565.
        bitmapSrc.recycle();
        return BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos_length, options);
    }

    /**
     * Save a bitmap to a file.
     */
    public static boolean saveBitmap(Bitmap bitmap, File file, Bitmap.CompressFormat format) {
        if (file == null || bitmap == null || bitmap.isRecycled()) {
            return false;
        }
        BufferedOutputStream bos = null;
        boolean result = false;
        try {
            if (!file.exists()) {
                // Creates missing parent directories and the file; a bare file name with no parent
                // throws, which the catch turns into false.
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            bos = new BufferedOutputStream(new FileOutputStream(file));
            // A null format means PNG; the result is whatever compress reports.
            result = bitmap.compress(null == format ? Bitmap.CompressFormat.PNG : format, 100, bos);
            bos.flush();
        } catch (Exception e) {
            Logger.error(e);
        } finally {
            if (null != bos) {
                try {
                    bos.close();
                } catch (Exception e) {
                    Logger.warn(e);
                }
            }
        }
        return result;
    }

    /**
     * Scale and compress a bitmap.
     */
    public static Bitmap scaleAndCompress(Bitmap bitmapSrc, final int maxSizeKB, final int width, final int height) throws IOException {
        if (bitmapSrc == null) {
            return bitmapSrc;
        }
        // Cropping first recycles the passed bitmap unless it is already the target size.
        bitmapSrc = centerCropBitmap(bitmapSrc, width, height);
        int baos_length = -1;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = RGB565_CONFIG;
        options.inPurgeable = true;
        options.inInputShareable = true;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = DEFAULT_QUALITY;
        while (bitmapSrc.compress(JPEG_FORMAT, quality, baos)) {
            baos_length = baos.toByteArray().length;
            if (baos_length <= maxSizeKB * BYTES_PER_KB) {
                break;
            }
            baos.reset();
            quality = (int) (quality * QUALITY_STEP);
        }
        // If the first compress failed, the cropped bitmap is returned unencoded.
        if (baos_length < 0) {
            return bitmapSrc;
        }
        Bitmap bitmap = BitmapFactory.decodeByteArray(baos.toByteArray(), 0, baos_length, options);
        baos.flush();
        baos.close();
        return bitmap;
    }

    /**
     * Save a bitmap to a file path.
     */
    public static boolean saveBitmapToPath(Bitmap bitmap, String saveBitmapPath, Bitmap.CompressFormat format) {
        boolean result = false;
        if (!TextUtils.isEmpty(saveBitmapPath)) {
            result = saveBitmap(bitmap, new File(saveBitmapPath), format);
        }
        return result;
    }

    /**
     * Load and scale a bitmap with the given target dimensions.
     */
    public static Bitmap loadScaledBitmap(String pathName, final int width, final int height) {
        // Decodes with subsampling, then stretches the result to width x height.
        return decodeAndScale(pathName, MAX_SIZE_KB, width, height);
    }

    /**
     * Apply alpha to all pixels of a bitmap.
     */
    public static Bitmap applyAlpha(Bitmap src, int alpha) {
        if (null == src) {
            return null;
        }
        // Always a new ARGB_8888 bitmap; src is only read.
        final Bitmap dest = Bitmap.createBitmap(src.getWidth(), src.getHeight(), Bitmap.Config.ARGB_8888);
        int pixelSize = src.getWidth() * src.getHeight();
        int[] pixelColors = new int[pixelSize];

        src.getPixels(pixelColors, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        for (int index = 0; index < pixelSize; index++) {
            final int color = pixelColors[index];
            // The alpha is replaced, not multiplied, so with alpha 128 every pixel becomes
            // 0x80RRGGBB, even one that was fully transparent.
            pixelColors[index] =
                    Color.argb(alpha, Color.red(color), Color.green(color), Color.blue(color));
        }
        dest.setPixels(pixelColors, 0, src.getWidth(), 0, 0, src.getWidth(), src.getHeight());
        return dest;
    }

    /**
     * Decode a file and scale it.
     */
    public static Bitmap decodeAndScale(String pathName, int maxSizeKB, int width, int height) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inJustDecodeBounds = true;
            bmp = BitmapFactory.decodeFile(pathName, opts);
            opts.inJustDecodeBounds = false;
            int desired = Math.max(width, height);
            // Same sample-size rule as decodeAndCenterCrop, so an image smaller than the target
            // decodes at full size.
            opts.inSampleSize = (int) Math.floor((float) Math.max(opts.outHeight, opts.outWidth) / desired);
            bmp = BitmapFactory.decodeFile(pathName, opts);
            // scaleBitmap recycles the decoded bitmap unless it is already the target size.
            return scaleBitmap(bmp, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    public static void setPageHeight(int height) {
        // Must be called before drawImageElement, which uses this value as the page bottom.
        pageHeight = height;
    }

    /**
     * Tile a bitmap across a target rectangle.
     */
    public static Bitmap tileBitmap(Bitmap originBitmap, int width, int height, Paint paint, boolean drawType) {
        Bitmap toBp = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas cv = new Canvas(toBp);
        int bpW = originBitmap.getWidth(), bpH = originBitmap.getHeight();
        // drawType, or a source larger than the target on both sides, stretches the source to
        // fill; otherwise it is tiled at its own size.
        if (drawType || (bpH > height && bpW > width)) {
            //缩放
            cv.drawBitmap(originBitmap, null, new RectF(0, 0, width, height), paint);
        } else {
            // Tile counts round up; a width of 100 with 30px tiles gives 3 columns plus 1 for the
            // remaining 10px, and the last column is clipped.
            int mW = width % bpW, nW = width / bpW;
            if (mW != 0) nW++;
            int mH = height % bpH, nH = height / bpH;
            if (mH != 0) nH++;
            //平铺
            for (int i = 0; i < nH; i++) {
                for (int j = 0; j < nW; j++) {
                    cv.drawBitmap(originBitmap, bpW * j, bpH * i, paint);
                }
            }
        }
        // The source is always recycled, in either branch.
        originBitmap.recycle();
        return toBp;
    }

    /**
     * Save a bitmap as JPEG.
     */
    public static boolean saveJpeg(Bitmap bitmap, int quality, String path, boolean replace) {
        return saveBitmapFile(bitmap, quality, path, replace, Bitmap.CompressFormat.JPEG);
    }

    /**
     * Save a bitmap to a file with a given format and quality.
     */
    public static boolean saveBitmapFile(Bitmap bitmap, int quality, String path, boolean replace, Bitmap.CompressFormat format) {
        File f = new File(path);
        if (!f.getParentFile().exists()) {
            f.getParentFile().mkdirs();
        }
        // An existing file with replace false returns true without writing, so true only means a
        // file is at the path.
        if (f.exists()) {
            if (replace) {
                f.delete();
            } else {
                return true;
            }
        }
        FileOutputStream fos = null;
        boolean result = false;
        try {
            fos = new FileOutputStream(f);
            // A FileNotFoundException leaves the result false; the stream is flushed and closed in
            // finally.
            result = bitmap.compress(format, quality, fos);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.flush();
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    /**
     * Save a bitmap as JPEG with default quality (90).
     */
    public static boolean saveJpegDefault(Bitmap bitmap, String path, boolean replace) {
        // Uses DEFAULT_QUALITY, 90.
        return saveJpeg(bitmap, DEFAULT_QUALITY, path, replace);
    }

    /**
     * Scale a bitmap to the given dimensions.
     */
    public static Bitmap scaleBitmap(Bitmap originBitmap, int width, int height) {
        int bpH = originBitmap.getHeight();
        int bpW = originBitmap.getWidth();
        Bitmap resizeBitmap;

        final Paint filter = new Paint();
        filter.setAntiAlias(true);

        if (bpH == width && bpW == height) {
            return originBitmap;
        }
        resizeBitmap = Bitmap.createBitmap(height, width, RGB565_CONFIG);
        Canvas resizeCanvas = new Canvas(resizeBitmap);
        // A null source rect draws the whole bitmap stretched into the destination, so the aspect
        // ratio is not kept.
        resizeCanvas.drawBitmap(originBitmap, null, new Rect(0, 0, height, width), filter);
        // The original is recycled once the resized copy is drawn.
        originBitmap.recycle();
        System.gc();
        return resizeBitmap;
    }

    /**
     * Decode and scale a file.
     */
    public static Bitmap decodeFileScaled(String pathName, int width, int height) {
        Bitmap bmp = null;
        try {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inPreferredConfig = Bitmap.Config.RGB_565;
            opts.inJustDecodeBounds = true;
            bmp = BitmapFactory.decodeFile(pathName, opts);
            opts.inJustDecodeBounds = false;
            int desired = Math.max(width, height);
            // Same two-pass decode and sample-size rule as decodeAndScale.
            opts.inSampleSize = (int) Math.floor((float) Math.max(opts.outHeight, opts.outWidth) / desired);
            bmp = BitmapFactory.decodeFile(pathName, opts);
            return scaleBitmap(bmp, width, height);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return bmp;
    }

    /**
     * Decode a byte array into a Bitmap.
     */
    public static Bitmap decodeBytesToBitmap(byte[] bytes) {
        Bitmap bitmap = null;
        if (bytes != null && bytes.length > 0) {
            // The returned bitmap is the decoded one; it is null when the bytes do not decode.
            BitmapDrawable bd = new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
            bitmap = bd.getBitmap();
        }
        return bitmap;
    }

    /**
     * Decode a byte array into a Drawable.
     */
    public static Drawable decodeBytesToDrawable(byte[] bytes) {
        Drawable d = null;
        if (bytes != null && bytes.length > 0) {
            // Bytes that do not decode still give a BitmapDrawable, but with a null bitmap, which
            // isDrawableNullOrRecycled reports as true.
            d = new BitmapDrawable(BitmapFactory.decodeByteArray(bytes, 0, bytes.length));
        }
        return d;
    }

    /**
     * Capture a view into a bitmap using screen dimensions.
     */
    public static Bitmap captureView(View view) {
        // The cached screen size supplies width at index 0 and height at index 1.
        int[] dims = AppUtils.getScreenSizeCached();
        return captureViewSized(view, dims[0], dims[1]);
    }

    /**
     * Capture a view into a bitmap with given dimensions.
     */
    @SuppressLint("NewApi")
    public static Bitmap captureViewSized(View view, int width, int height) {
        Bitmap view_Bitmap = null;
        // Off by default, so views are normally drawn fresh below; when on, the drawing cache is
        // built once and the view's enabled flag is restored afterwards.
        if (useDrawingCache) {
            if (view.getDrawingCache() == null) {
                boolean isDrawingCache = view.isDrawingCacheEnabled();
                view.setDrawingCacheEnabled(true);
                view.buildDrawingCache();
                view.setDrawingCacheEnabled(isDrawingCache);
            }
            view_Bitmap = view.getDrawingCache();
        }
        if (view_Bitmap == null) {
            // Width is exact, while height is UNSPECIFIED, so the view takes its natural height
            // and the passed height does not limit it.
            view.measure(View.MeasureSpec.makeMeasureSpec(width,
                            View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(height,
                            View.MeasureSpec.UNSPECIFIED));
            // Lays out the view at the origin with its measured size, which changes the view's
            // layout, then draws it into a new ARGB_8888 bitmap.
            view.layout(0, 0, view.getMeasuredWidth(),
                    view.getMeasuredHeight());
            view_Bitmap = Bitmap.createBitmap(view.getMeasuredWidth(), view.getMeasuredHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(view_Bitmap);
            view.draw(canvas);
        }
        return view_Bitmap;
    }

    /**
     * Crop a bitmap into a rounded rectangle with no corner radius.
     */
    public static Bitmap cropNoRadius(Bitmap bitmapIn) {
        // Radius 0 gives a rectangular ARGB_8888 copy of the same size.
        return roundCornersWithRadius(bitmapIn, 0);
    }

    /**
     * Create a square drawable with an optional icon and a line of text below it.
     * @param size         icon size in pixels
     * @param text         display text
     * @param textColor    text color
     * @param textSize     text size in sp
     * @param paddingTop   top padding in dp
     * @param bgColor      background color
     * @param iconDrawable icon drawable to place inside
     * @return drawable with text icon
     */
    public static Drawable createTextDrawable(int size, String text, int textColor,
                                              float textSize, float paddingTop, int bgColor,
                                              Drawable iconDrawable) {
        // No target density is set on the resulting drawable.
        Bitmap bmp = createTextBitmap(size, text, textColor, textSize, paddingTop, bgColor, iconDrawable);
        return toDrawable(bmp);
    }

    /**
     * Create a 65dp text drawable with 14sp text.
     * @param text         display text
     * @param textColor    text color
     * @param bgColor      background color
     * @param iconDrawable icon drawable to place inside
     * @return drawable with text icon
     */
    public static Drawable createDefaultTextDrawable(String text, int textColor, int bgColor, Drawable iconDrawable) {
        // 65dp at density 2.0 gives 130px, used with 14sp text and 2dp top padding.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 65, ApplicationInit.appContext.getResources().getDisplayMetrics());
        return createTextDrawable(size, text, textColor, 14, 2, bgColor, iconDrawable);
    }

    public static Bitmap createTextBitmap(int size, String text, int textColor,
                                          float textSize, float paddingTop, int bgColor,
                                          Drawable iconDrawable) {
        float oTopP = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, paddingTop,
                ApplicationInit.appContext.getResources().getDisplayMetrics());
        float oTextS = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, textSize,
                ApplicationInit.appContext.getResources().getDisplayMetrics());

        Paint photoPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        photoPaint.setColor(textColor);
        photoPaint.setTextSize(oTextS);
        float halfTextWidth = photoPaint.measureText(text) / 2f;
        // The text sits below 70% of the square: size 130, 28px text and 4px padding give 91 + 28
        // + 4 = 123, and the baseline drawn is 123 - 14 = 109.
        float drawTextH = (size / 10f) * 7 + oTextS + oTopP;
        float locLeft = (size / 2f) - halfTextWidth;
        // ARGB_4444 keeps 4 bits per channel; a translucent bgColor leaves the erased pixels
        // partly transparent.
        Bitmap cameraBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_4444);
        cameraBitmap.eraseColor(Color.TRANSPARENT);
        Canvas cv = new Canvas(cameraBitmap);
        cv.drawColor(bgColor);
        if (iconDrawable != null && !isDrawableRecycled(iconDrawable)) {
            // The icon box spans the middle half horizontally, from size/5 to 7*size/10 shifted up
            // by half the text size; size 130 with 28px text gives 32, 12, 96, 77, and the icon is
            // stretched to fill it.
            int iIconL = size / 4;
            int iIconT = (int) (size / 5f - oTextS / 2f);
            int iIconR = iIconL * 3;
            int iIconB = (int) (size / 10f * 7 - oTextS / 2f);
            iconDrawable.setBounds(iIconL, iIconT, iIconR, iIconB);
            iconDrawable.draw(cv);
        }

        cv.drawText(text, locLeft, drawTextH - oTextS / 2f, photoPaint);
        return cameraBitmap;
    }

    public static Bitmap applyXimalayaLayer(Context context, Bitmap bitmapOrigin) {
        final Bitmap bmpLayer = BitmapFactory.decodeResource(context.getResources(), R.drawable.ximalaya_layer);
        final int layerH = bmpLayer.getHeight();
        final int layerW = bmpLayer.getWidth();
        final Bitmap bitmapNew = Bitmap.createBitmap(layerW, layerH, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(bitmapNew);
        Rect rectOrigin = new Rect(0, 0, bitmapOrigin.getWidth(), bitmapOrigin.getHeight());
        // The origin image is stretched into a square as wide as the overlay at its bottom; an
        // overlay of 200x260 gives the square (0, 60)-(200, 260).
        int newY = layerH - layerW;
        Rect rectSubtract = new Rect(0, newY, layerW, layerH);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cv.drawBitmap(bitmapOrigin, rectOrigin, rectSubtract, paint);
        // The overlay is drawn last, so it covers the image wherever it is opaque.
        cv.drawBitmap(bmpLayer, 0, 0, paint);
        return bitmapNew;
    }

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void ignoreInt(int s) {
    }

    /**
     * Has an empty body; drawImageInternal passes the source and scaled bitmaps here, and neither
     * is changed or recycled.
     */
    @SuppressLint("NewApi")
    public static void ignoreBitmaps(Bitmap bitmap, Bitmap scaledBitmap) {
    }
}
