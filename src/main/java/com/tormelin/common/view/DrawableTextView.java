/*
 * Centers a left compound drawable and the text together as one block by shifting the whole canvas
 * before TextView draws. The shift is half the width left over after the text, the drawable and
 * the drawable padding; with no left drawable, drawing is unchanged.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

// 左侧图标与文字作为整体水平居中绘制
public class DrawableTextView extends TextView {

    public DrawableTextView(Context context)
    {
        this(context,null);
    }

    public DrawableTextView(Context context, AttributeSet attrs) { this(context, attrs, 0); }

    public DrawableTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable[] list = getCompoundDrawables();
        Drawable drawableStart = list[0];
        if (null != drawableStart) {
            float textWidth = getPaint().measureText(getText().toString());
            int drawablePadding = getCompoundDrawablePadding();
            int drawableWidth = drawableStart.getIntrinsicWidth();
            float bodyWidth = textWidth + drawableWidth + drawablePadding;

            // Example: a 300 px view with text 120, icon 24 and padding 6 gives a body of 150 and
            // a shift of 75. The whole text is measured as a single line.
            canvas.translate((getWidth() - bodyWidth) / 2, 0);
        }

        super.onDraw(canvas);
    }
}
