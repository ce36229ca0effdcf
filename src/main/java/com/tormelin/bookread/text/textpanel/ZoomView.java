/*
 * Draws a magnifier: a content bitmap clipped to a rounded rectangle, with a frame drawable laid
 * over it. setZoomBitmapDrawable must come before setMagnifierDown, because both size the clip
 * from the drawable's intrinsic bounds. setMagnifierDown also picks the vertical offset of the
 * content. Any exception during drawing is logged, and that frame is left as drawn so far.
 */
package com.tormelin.bookread.text.textpanel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;

public class ZoomView extends View {
    private Paint paint;
    private Path clipPath;
    private Bitmap contentBitmap;
    private BitmapDrawable zoomDrawable;
    /**
     * True draws the content 5dp from the top. False draws it 16dp down.
     */
    private boolean magnifierDown = true;

    public ZoomView(Context context) {
        super(context);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(0xff008000);
        paint.setStyle(Paint.Style.STROKE);
        clipPath = new Path();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {

        try {
            // Save and restore limit the clip to the content bitmap, so the frame drawable is
            // drawn unclipped.
            canvas.save();
            canvas.clipPath(clipPath);
            paint.setAlpha(255);
            if (contentBitmap != null && !contentBitmap.isRecycled()) {
                if (magnifierDown) {
                    canvas.drawBitmap(contentBitmap, AppUtils.dpToPxInt(5.0f), AppUtils.dpToPxInt(5.0f), paint);
                } else {
                    canvas.drawBitmap(contentBitmap, AppUtils.dpToPxInt(5.0f), AppUtils.dpToPxInt(16.0f), paint);
                }
            }

            canvas.restore();
            if (zoomDrawable != null) {
                // The frame is drawn at alpha 220 out of 255, so the content shows faintly through
                // it, at its intrinsic size from the top-left corner.
                zoomDrawable.setAlpha(220);
                zoomDrawable.setBounds(0, 0, zoomDrawable.getIntrinsicWidth(), zoomDrawable.getIntrinsicHeight());
                zoomDrawable.draw(canvas);
            }
        } catch (Exception e) {
            Logger.printException(e);
        }
    }

    public void setContentBitmap(Bitmap contentBitmap) {
        this.contentBitmap = contentBitmap;
    }

    /**
     * zoomDrawable must already be set. The path is reset first, so the clip is only this
     * rectangle.
     */
    public void setMagnifierDown(boolean magnifierDown) {
        this.magnifierDown = magnifierDown;
        clipPath.reset();
        clipPath.addRoundRect(
                new RectF(AppUtils.dpToPxInt(3.0f), AppUtils.dpToPxInt(3.0f), zoomDrawable.getIntrinsicWidth() - AppUtils.dpToPxInt(3.0f),
                        zoomDrawable.getIntrinsicHeight() - AppUtils.dpToPxInt(9.0f)), 5, 5, Path.Direction.CW);

    }

    public void setBitmapDrawable(Bitmap bitmap) {
    }

    public void setZoomBitmapDrawable(BitmapDrawable bitmapDrawable) {
        zoomDrawable = bitmapDrawable;
        // Adds a rounded rectangle to the clip without resetting the path first. Each call
        // therefore enlarges the clip until setMagnifierDown resets it.
        clipPath.addRoundRect(
                new RectF(AppUtils.dpToPxInt(3.0f), AppUtils.dpToPxInt(3.0f), zoomDrawable.getIntrinsicWidth() - AppUtils.dpToPxInt(5.0f),
                        zoomDrawable.getIntrinsicHeight() - AppUtils.dpToPxInt(13.0f)), 5, 5, Path.Direction.CW);
    }
}
