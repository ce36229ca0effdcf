/*
 * Lays children out left to right and starts a new row when the next child would pass the padded
 * width, or after any child whose FlowLayoutParams.breakLine is set. onMeasure writes each child's
 * position into its layout params, and onLayout only applies those positions, so layout relies on
 * a preceding measure pass. Spacing between children and between rows defaults to 15 dp.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

public class FlowLayout extends ViewGroup {
    private int horizontalSpacing;
    private int verticalSpacing;

    public FlowLayout(Context context) {
        this(context, null);
    }

    public FlowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FlowLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initSpacing();
        init();
    }

    private void initSpacing() {
        // 15 dp rounded to whole pixels. At density 2.0 that is 30 px.
        horizontalSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
                .getDisplayMetrics())
                + 0.5f);

        verticalSpacing = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, getResources()
                .getDisplayMetrics())
                + 0.5f);
    }

    private void init() {

    }

    @Override
    protected FlowLayoutParams generateDefaultLayoutParams() {
        return new FlowLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected FlowLayoutParams generateLayoutParams(ViewGroup.LayoutParams lp) {
        // Only width and height are carried over, so breakLine starts false.
        return new FlowLayoutParams(lp.width, lp.height);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // ViewGroup converts children with other params through generateLayoutParams when they are
        // added.
        return (p instanceof FlowLayoutParams);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            // posX and posY already include padding.
            int childLeft = lp.posX;
            int childTop = lp.posY;

            child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec); // 当前控件的宽度
        int widthMode = MeasureSpec.getMode(widthMeasureSpec); // 宽度的测量模式
        // With UNSPECIFIED width there is no limit, so all children share one row unless breakLine
        // forces a break.
        boolean wrap = widthMode != MeasureSpec.UNSPECIFIED; // 宽度是否受限，受限时才需要换行
        boolean needNewLine = false; // 本身的宽度+内边距宽度 如果超过了当前控件宽度则需要换行
        int x = 0; // 横向距离 表示当前子View需要显示在父控件的x坐标的累计值（不含内边距）
        int y = 0; // 纵向距离 表示当前子View显示在父控件y坐标值的累计值（不含内边距）

        int childHeight = 0;
        int maxWidth = 0;

        final int count = getChildCount();
        for (int i = 0; i < count; i++) {
            View child = getChildAt(i);
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            // A break happens when the previous child asked for one, or when this child does not
            // fit and the row is not empty. The x > 0 test lets a child wider than the layout sit
            // alone at a row start. Example: width 300, padding 10 on each side, x 200 and child
            // 90 give 310 > 300, so the child starts a new row.
            needNewLine = wrap && (needNewLine || (x > 0 && getPaddingLeft() + x + child.getMeasuredWidth() + getPaddingRight() > width));

            if (needNewLine) {
                x = 0;
            }

            if (needNewLine) {
                // The next row starts below the tallest child of the previous row plus the
                // vertical spacing.
                y += childHeight + verticalSpacing;
            }

            if (needNewLine) {
                childHeight = 0;
            }

            FlowLayoutParams lp = (FlowLayoutParams) child.getLayoutParams();
            lp.posX = x + getPaddingLeft();
            lp.posY = y + getPaddingTop();

            // 上一个子View要求换行时，下一个子View另起一行
            needNewLine = lp.breakLine;

            // maxWidth excludes padding and trailing spacing, and is only used when the width is
            // unrestricted.
            maxWidth = Math.max(maxWidth, x + child.getMeasuredWidth());
            // x includes the spacing after this child, so the fit test counts the gap before the
            // next child but none after it.
            x += child.getMeasuredWidth() + horizontalSpacing;
            childHeight = Math.max(childHeight, child.getMeasuredHeight());
        }

        // Under a width limit the layout asks for the full given width; resolveSize then applies
        // the measure mode.
        int w = resolveSize(wrap ? width : maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        // y is the last row's top, so adding that row's tallest child gives the content height.
        int h = resolveSize(y + childHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);

        setMeasuredDimension(w, h);
    }

    /**
     * Takes pixels and does not request a layout, so it applies from the next measure.
     */
    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }

    public void setVerticalSpacing(int verticalSpacing) {
        this.verticalSpacing = verticalSpacing;
    }

    /**
     * breakLine pushes the next child onto a new row. posX and posY are outputs written by
     * onMeasure.
     */
    public static class FlowLayoutParams extends LayoutParams {
        public boolean breakLine;

        int posX;

        int posY;

        public FlowLayoutParams(int width, int height) {
            super(width, height);
        }
    }
}
