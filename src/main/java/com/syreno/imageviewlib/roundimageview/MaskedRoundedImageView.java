/*
 * Rounded image view that draws an optional selector mask over its content, inside the padding.
 * The mask is given this view as its callback and accepted by verifyDrawable, so its own
 * invalidations redraw the view, and drawableStateChanged pushes the view's state, such as pressed
 * or focused, into it when it is stateful. Both setSelectorMask overloads replace the mask,
 * refresh state and invalidate.
 */
package com.syreno.imageviewlib.roundimageview;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class MaskedRoundedImageView extends RoundedImageView {
    private Drawable selectorMask;

    public MaskedRoundedImageView(Context context) {
        super(context);
    }

    // a bitmap drawable whose bitmap is missing or recycled must not be drawn
    private boolean isDrawableValid(Drawable dr) {
        boolean res = false;
        if (dr == null)
            res = false;
        else if (dr instanceof android.graphics.drawable.BitmapDrawable) {
            Bitmap b = ((android.graphics.drawable.BitmapDrawable) dr).getBitmap();
            if (b != null && !b.isRecycled())
                res = true;
        } else
            res = true;
        return res;
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();

        Drawable maskDrawable = this.selectorMask;
        if (maskDrawable == null)
            return;

        if (maskDrawable != null && maskDrawable.isStateful())
            maskDrawable.setState(getDrawableState());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (isDrawableValid(selectorMask)) {
            // Bounds are recomputed on every draw so the mask follows size and padding changes;
            // e.g. a 100x100 view with 10 px padding on each side gets a mask at (10,10)-(90,90).
            selectorMask.setBounds(getPaddingLeft(), getPaddingTop(),
                    getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
            selectorMask.draw(canvas);
        }
    }

    public void setSelectorMask(Drawable d) {
        selectorMask = d;
        if (d != null)
            d.setCallback(this);
        refreshDrawableState();
        invalidate();
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return this.selectorMask == who || super.verifyDrawable(who);
    }

    public void setSelectorMask(int resId) {
        Drawable d = null;
        try {
            // If the resource is missing the exception is printed and the mask becomes null
            // instead of keeping the previous one.
            d = getResources().getDrawable(resId);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
        selectorMask = d;
        if (d != null)
            d.setCallback(this);
        refreshDrawableState();
        invalidate();
    }
}
