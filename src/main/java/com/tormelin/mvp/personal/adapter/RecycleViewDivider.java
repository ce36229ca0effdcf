/*
 * Item decoration that first reserves a gap after each item in getItemOffsets and then paints a
 * rectangle into that gap in onDraw. setPadding and setDrawLast change both steps through the
 * shared fields. The line is thickness size and starts at the child's bottom or right edge.
 */
package com.tormelin.mvp.personal.adapter;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Divider lines of a RecyclerView: HORIZONTAL draws a line below each row, VERTICAL a line right of
 * each column, of the given thickness and colour (a colour of 0 leaves only the gap).
 */
public class RecycleViewDivider extends RecyclerView.ItemDecoration {

    private final int orientation;
    private final int size;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int padding;
    private boolean drawLast = true;

    public RecycleViewDivider(Context context, int orientation, int size, int color) {
        this.orientation = orientation;
        this.size = size;
        paint.setColor(color);
        paint.setStyle(Paint.Style.FILL);
    }

    /**
     * Insets each line at both ends.
     */
    public void setPadding(int padding) {
        this.padding = padding;
    }

    /**
     * Whether the last item is followed by a line too.
     */
    public void setDrawLast(boolean drawLast) {
        this.drawLast = drawLast;
    }

    /**
     * With drawLast off, the item at the adapter's last position gets no gap and no line. A view
     * with no adapter position (-1) still counts as having one.
     */
    private boolean hasDivider(View view, RecyclerView parent) {
        if (drawLast)
            return true;
        int position = parent.getChildAdapterPosition(view);
        return parent.getAdapter() == null || position < parent.getAdapter().getItemCount() - 1;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!hasDivider(view, parent)) {
            outRect.set(0, 0, 0, 0);
        } else if (orientation == LinearLayoutManager.HORIZONTAL) {
            // HORIZONTAL reserves the space below the item; any other orientation value reserves
            // it to the right.
            outRect.set(0, 0, 0, size);
        } else {
            outRect.set(0, 0, size, 0);
        }
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A colour of 0 is fully transparent, so painting is skipped but the reserved gap still
        // shows.
        if (paint.getColor() == 0)
            return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (!hasDivider(child, parent))
                continue;
            if (orientation == LinearLayoutManager.HORIZONTAL) {
                int top = child.getBottom();
                // Example: a child with bottom 200 and size 2 gets a line from y 200 to 202. It
                // spans the parent width minus its paddings, inset by padding at both ends.
                c.drawRect(parent.getPaddingLeft() + padding, top, parent.getWidth() - parent.getPaddingRight() - padding, top + size, paint);
            } else {
                int left = child.getRight();
                // The vertical line follows the child's own height, shortened by padding at the
                // top and bottom.
                c.drawRect(left, child.getTop() + padding, left + size, child.getBottom() - padding, paint);
            }
        }
    }
}
