/*
 * Image span that centers its drawable within the line box in draw and can optionally shrink it by
 * a scale factor. getSize reports font metrics sized to the drawable's height. Scaling stays off
 * until setScaleEnabled(true), and scaleX and scaleY default to 0.8.
 */
package com.tormelin.spans;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class ScalableImageSpan extends ImageSpan {
    private boolean scaleEnabled = false;//默认不缩放
    private float scaleX = 0.8f;//默认缩放比例
    private float scaleY = 0.8f;

    public ScalableImageSpan(Drawable d) {
        super(d);
    }

    public ScalableImageSpan(Drawable d, String source, int verticalAlignment) {
        super(d, source, verticalAlignment);
    }

    public float getScaleX() {
        return scaleX;
    }

    public float getScaleY() {
        return scaleY;
    }

    public void setScaleX(float scaleX) {
        this.scaleX = scaleX;
    }

    public void setScaleY(float scaleY) {
        this.scaleY = scaleY;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {

        Drawable b = getDrawable();
        canvas.save();
        // Centers the drawable in the line box: top 0, bottom 60 and height 40 give (60 - 40) / 2
        // + 0 = 10.
        int transY = bottom - top - b.getBounds().height();
        transY /= 2;
        transY += top;
        canvas.translate(x, transY);
        // Scaling comes after the translate, so the drawable shrinks toward its own top-left
        // corner at the unscaled centered position. The width that getSize reports stays unscaled.
        if (scaleEnabled) {
            canvas.scale(scaleX, scaleY);
        }
        b.draw(canvas);
        canvas.restore();
    }
    public void setScaleEnabled(boolean scaleEnabled) {
        this.scaleEnabled = scaleEnabled;
    }
    @Override
    public int getSize(Paint paint, CharSequence text, int start, int end,
                       Paint.FontMetricsInt fm) {
        Drawable d = getDrawable();
        Rect rect = d.getBounds();

        if (fm != null) {
            Paint.FontMetricsInt fmPaint = paint.getFontMetricsInt();
            int fontHeight = fmPaint.bottom - fmPaint.top;
            int drHeight = rect.bottom - rect.top;

            // Places the drawable's midpoint between bands of a quarter font height on each side:
            // drawable 40 and font 32 give top 12 and bottom 28, so ascent -28 and descent 12 span
            // exactly 40.
            int top = drHeight / 2 - fontHeight / 4;
            int bottom = drHeight / 2 + fontHeight / 4;

            fm.ascent = -bottom;
            fm.top = -bottom;
            fm.bottom = top;
            fm.descent = top;
        }

        return rect.right;
    }
}
