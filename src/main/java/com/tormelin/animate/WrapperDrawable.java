/*
 * Forwards drawing, sizes, opacity and paint settings to a wrapped Drawable. A null wrapped
 * drawable counts as empty: draw and the setters do nothing, intrinsic sizes are -1 and opacity is
 * -2.
 */
package com.tormelin.animate;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;

public class WrapperDrawable extends Drawable {
    private boolean mutated;
    private Drawable wrapped;

    public WrapperDrawable(Drawable d) {
        wrapped = d;
    }

    @Override
    public void draw(Canvas canvas) {
        Drawable drawable = wrapped;
        if (drawable != null)
            drawable.draw(canvas);
    }
    public Drawable getWrapped() {
        return wrapped;
    }

    public void setWrapped(Drawable value) {
        // Wrapping itself would make draw call itself without end, so such a value is ignored.
        if (value != this) {
            wrapped = value;
        }
    }

    @Override
    public int getIntrinsicHeight() {
        Drawable d = wrapped;
        return d != null ? d.getIntrinsicHeight() : -1;
    }

    @Override
    public int getIntrinsicWidth() {
        Drawable d = wrapped;
        return d != null ? d.getIntrinsicWidth() : -1;
    }

    @Override
    public int getOpacity() {
        Drawable d = wrapped;
        return d != null ? d.getOpacity() : -2;
    }

    @Override
    public Drawable mutate() {
       Drawable d = wrapped;
        // The wrapped drawable is mutated once, and only when the base mutate returns this; the
        // mutated flag stops later calls from repeating it. A null wrapped drawable skips this
        // without setting the flag.
        if (d != null && !mutated && super.mutate() == this) {
            d.mutate();
            mutated = true;
        }
        return this;
    }

    @Override
    public void setAlpha(int alpha) {
        Drawable d = wrapped;
        if (d != null)
            d.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter cf) {
        Drawable d = wrapped;
        if (d != null)
            d.setColorFilter(cf);
    }

    @Override
    public void setDither(boolean dither) {
        Drawable d = wrapped;
        if (d != null)
            d.setDither(dither);
    }

    @Override
    public void setFilterBitmap(boolean filter) {
        Drawable d = wrapped;
        if (d != null)
            d.setFilterBitmap(filter);
    }

}
