/*
 * Draws TextView's content rotated by an angle around a pivot placed at fractions of the view's
 * measured width and height. The angle and fractions come from styled attributes or from the
 * setters, each of which redraws.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.TextView;

import com.tormelin.R;

public class LeanTextView extends TextView {
    private float factorWidth = 0.5f;
    private float factorHeight = 0.8f;
    private int angle = 45;

    public LeanTextView(Context context) {
        this(context, null);
    }

    public LeanTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LeanTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        try{
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.LeanTextView);

            // Attributes are read by index into the LeanTextView styleable: 1 is the width factor,
            // 2 the height factor and 0 the angle. Any failure keeps the defaults of 45 degrees at
            // (0.5, 0.8).
            factorWidth = ta.getFloat(1,factorWidth);
            factorHeight = ta.getFloat(2,factorHeight);
            angle = ta.getInt(0,angle);

            ta.recycle();
        }
        catch (Throwable e){
            e.printStackTrace();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        canvas.save();

        // The pivot below is expressed in the space after this translation.
        canvas.translate(getCompoundPaddingLeft(), getExtendedPaddingTop());
        // Example: a 200 by 100 view with default factors pivots at (100, 80).
        canvas.rotate(angle, getMeasuredWidth() * factorWidth, getMeasuredHeight() * factorHeight);

        super.onDraw(canvas);

        canvas.restore();
    }

    public void setAngle(int angle) {
        // Java's remainder keeps the sign, so 405 becomes 45 and -400 becomes -40.
        this.angle = angle % 360;
        postInvalidate();
    }

    public void setFactorHeight(float factorHeight) {
        // Values outside -1 to 1 are ignored without notice. A negative factor puts the pivot left
        // of or above the translated origin.
        if(factorHeight < -1 || factorHeight >1 )
            return;

        this.factorHeight = factorHeight;
        postInvalidate();
    }

    public void setFactorWidth(float factorWidth) {
        if(factorWidth < -1 || factorWidth >1 )
            return;

        this.factorWidth = factorWidth;
        postInvalidate();
    }
}
