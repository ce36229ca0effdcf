/*
 * Image view that clips its content to a rounded rectangle or an oval and can draw a border along
 * that shape. The corner radius, border width, border color and oval flag come from XML attributes
 * and can be changed later through setters, each of which redraws the view. The clip shape and the
 * border are rebuilt from the padded content area on every draw.
 */
package com.syreno.imageviewlib.roundimageview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.tormelin.imageviewlib.R;

/**
 * 圆角（或椭圆）图片，可带描边。属性：riv_corner_radius、riv_border_width、riv_border_color、riv_oval。
 */
public class RoundedImageView extends ImageView {

    /**
     * Holds an x and a y radius for each corner, in the order top-left, top-right, bottom-right,
     * bottom-left, which is the layout Path.addRoundRect expects.
     */
    private final float[] radii = new float[8];
    private boolean oval;
    private float borderWidth;
    private ColorStateList borderColor = ColorStateList.valueOf(Color.BLACK);
    /**
     * The path and rect are reused on every draw, so onDraw allocates nothing.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public RoundedImageView(Context context) {
        this(context, null);
    }

    public RoundedImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RoundedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Stroke style draws only the outline of the shape, not a fill.
        borderPaint.setStyle(Paint.Style.STROKE);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView, defStyle, 0);
        // When the attribute is absent, the radius is 0 and the corners are square.
        setCornerRadius(a.getDimension(R.styleable.RoundedImageView_riv_corner_radius, 0));
        borderWidth = a.getDimension(R.styleable.RoundedImageView_riv_border_width, 0);
        ColorStateList color = a.getColorStateList(R.styleable.RoundedImageView_riv_border_color);
        if (color != null) {
            borderColor = color;
        }
        oval = a.getBoolean(R.styleable.RoundedImageView_riv_oval, false);
        // The TypedArray must be recycled after the last attribute is read.
        a.recycle();
    }

    public void setCornerRadius(float radius) {
        setCornerRadius(radius, radius, radius, radius);
    }

    /** 左上、右上、右下、左下四个角的半径。 */
    public void setCornerRadius(float topLeft, float topRight, float bottomRight, float bottomLeft) {
        radii[0] = radii[1] = topLeft;
        radii[2] = radii[3] = topRight;
        radii[4] = radii[5] = bottomRight;
        radii[6] = radii[7] = bottomLeft;
        invalidate();
    }

    public void setOval(boolean oval) {
        this.oval = oval;
        invalidate();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        invalidate();
    }

    public void setBorderColor(int color) {
        setBorderColor(ColorStateList.valueOf(color));
    }

    public void setBorderColor(ColorStateList colors) {
        // A null color becomes transparent, so onDraw always has a color list to read.
        borderColor = colors != null ? colors : ColorStateList.valueOf(Color.TRANSPARENT);
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        // Only a color list that depends on state changes when the view is pressed or focused, so
        // only then is a redraw needed.
        if (borderColor.isStateful()) {
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The shape follows the content area inside the padding, not the whole view.
        bounds.set(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        clipPath.reset();
        if (oval) {
            clipPath.addOval(bounds, Path.Direction.CW);
        } else {
            clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
        }
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // The border is drawn after the clip is undone, so the clip does not cut it.
        canvas.restore();
        if (borderWidth > 0) {
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor.getColorForState(getDrawableState(), borderColor.getDefaultColor()));
            // The stroke is centered on its path, so insetting by half the width keeps it inside
            // the content area. For example, a border of width 4 on a 100 by 100 view gives a rect
            // from 2 to 98, and the stroke covers 0 to 100.
            bounds.inset(borderWidth / 2, borderWidth / 2);
            if (oval) {
                canvas.drawOval(bounds, borderPaint);
            } else {
                clipPath.reset();
                // The border path is built on the inset rect but uses the same radii as the clip.
                clipPath.addRoundRect(bounds, radii, Path.Direction.CW);
                canvas.drawPath(clipPath, borderPaint);
            }
        }
    }
}
