/*
 * Draws a horizontal dashed divider with half-circle notches cut into both ends, painted once into
 * an offscreen bitmap the size of the view. onLayout recreates and paints that bitmap whenever the
 * bounds change, onDraw only copies it to the canvas, and setColor repaints the existing bitmap
 * with new colors and then requests a redraw.
 */
package com.tormelin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.util.AttributeSet;
import android.view.View;

public class PersonalDividerView extends View {

    int backgroundColor = Color.WHITE;

    int lineColor = Color.BLACK;

    Bitmap buffer;

    public PersonalDividerView(Context context) {
        super(context);
        init(null, 0);
    }

    public PersonalDividerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs, 0);
    }

    public PersonalDividerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs, defStyle);
    }

    private void init(AttributeSet attrs, int defStyle) {

    }


    /**
     * r is half the height, so circles centred at x=0 and x=w cut half-discs into each end, e.g. a
     * 20px-tall view gives r=10; XOR with an opaque source clears the overlapped background to
     * transparent, so the circle color never shows.
     */
    private void drawDivider(Bitmap buffer) {

        // Does nothing when no bitmap exists yet, e.g. when setColor is called before the first
        // layout.
        if (buffer == null || buffer.isRecycled())
            return;

        int w = buffer.getWidth();
        int h = buffer.getHeight();
        int r = h / 2;
        Canvas canvas = new Canvas(buffer);
        Paint paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);

        paint.setColor(backgroundColor);
        // The background fill comes first so that the notches and the line are drawn over it.
        canvas.drawRect(0, 0, w, h, paint);

        // 两端挖出半圆缺口
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));
        paint.setColor(Color.YELLOW);
        canvas.drawCircle(0, r, r, paint);
        canvas.drawCircle(w, r, r, paint);

        paint.setXfermode(null);
        paint.setColor(lineColor);
        // Dashes are 12px drawn, then 4px gap.
        paint.setPathEffect(new DashPathEffect(new float[]{12, 4}, 0));

        // The line starts and ends 4px clear of each notch, e.g. w=300 and r=10 draw from x=14 to
        // x=286 at y=10.
        canvas.drawLine(r + 4, r, w - r - 4, r, paint);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (buffer != null && !buffer.isRecycled())
            canvas.drawBitmap(buffer, 0, 0, null);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // The bitmap is rebuilt only when the bounds change, and the old one is recycled first; a
        // zero-size layout leaves the recycled reference in place, which onDraw and drawDivider
        // both skip.
        if (changed) {
            if (buffer != null && !buffer.isRecycled()) {
                buffer.recycle();
            }

            if (right - left > 0 && bottom - top > 0) {
                buffer = Bitmap.createBitmap(right - left, bottom - top, Bitmap.Config.ARGB_8888);
                drawDivider(buffer);
            }
        }
    }

    /**
     * Repaints the current bitmap in place, since background, notches and line are all redrawn;
     * postInvalidate lets this be called off the UI thread.
     */
    public void setColor(int backgroundColor, int lineColor) {
        this.backgroundColor = backgroundColor;
        this.lineColor = lineColor;

        drawDivider(buffer);
        postInvalidate();
    }
}
