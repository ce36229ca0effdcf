/*
 * Spaces the items of a horizontal RecyclerView by giving each item a left offset and, on request,
 * a right offset on the last item. The static resizeToFit method works out how wide that offset
 * should be. It takes the width the parent offers, subtracts the list's margins and the list's
 * measured content width, and shares what is left between the gaps, within a minimum and a
 * maximum. It then puts the decoration back with the new spacing and measures the list again if
 * the spacing changed.
 */
package com.tormelin.bookread.text.readfile;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.core.math.MathUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.common.view.MeasureUtil;
import com.tormelin.mainutil.AppUtils;

public class HGapItemDecorator extends RecyclerView.ItemDecoration {
    /**
     * Offset in pixels applied by getItemOffsets; it stays 0 until setSpacing or resizeToFit sets
     * it.
     */
    private int spacing;
    private int maxSpacing;
    private int minSpacing;

    private boolean leadingGap = false;
    private boolean trailingGap = false;

    public HGapItemDecorator() {
        // The minimum is AppUtils.getFrameDpInt(16) and the maximum is three times that value.
        this(AppUtils.getFrameDpInt(16.0f),
                AppUtils.getFrameDpInt(16.0f) * 3);
    }

    public HGapItemDecorator(int minSpacing, int maxSpacing) {
        this.minSpacing = minSpacing;
        this.maxSpacing = maxSpacing;
    }

    public static boolean resizeToFit(RecyclerView recyclerView, HGapItemDecorator decoration, int parentWidth) {
        int old = decoration.spacing;
        // The decoration is removed before measuring, so the measured width below does not include
        // the gaps from the previous spacing.
        recyclerView.removeItemDecoration(decoration);

        ViewGroup.LayoutParams lp = recyclerView.getLayoutParams();

        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) lp;
            parentWidth = parentWidth - marginLayoutParams.leftMargin - marginLayoutParams.rightMargin;
        }

        int spacing = decoration.minSpacing;
        // Width of the list's content without gaps, used as the part of parentWidth that is
        // already filled.
        int maxMeasureWidth = MeasureUtil.measureWrappedWidth(recyclerView);
        // Only attached children are counted here, not the adapter's item count.
        int count = recyclerView.getChildCount();

        // Spread the free width evenly between the items, kept within the allowed range
        if (parentWidth > maxMeasureWidth) {
            if (count <= 1) {
                spacing = decoration.minSpacing;
            } else {
                // Integer division of the free width over count - 1 gaps. For example, parentWidth
                // 1000, content 700 and 4 children give 300 / 3 = 100, which is then clamped, say
                // to [40, 120], and stays 100.
                spacing = (parentWidth - maxMeasureWidth) / (count - 1);
                spacing = MathUtils.clamp(spacing, decoration.minSpacing, decoration.maxSpacing);
            }
        }

        decoration.setSpacing(spacing);
        recyclerView.addItemDecoration(decoration);
        boolean resized = old != spacing;

        // The list is measured again only when the spacing changed, with at most the usable width
        // and an unspecified height. Callers can use the returned flag to tell whether a layout
        // pass followed.
        if (resized) {
            recyclerView.measure(View.MeasureSpec.makeMeasureSpec(parentWidth, View.MeasureSpec.AT_MOST),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        }

        return resized;
    }

    public void setSpacing(int spacing) {
        this.spacing = spacing;
    }

    public void setLeadingGap(boolean leadingGap) {
        this.leadingGap = leadingGap;
    }

    public void setTrailingGap(boolean trailingGap) {
        this.trailingGap = trailingGap;
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        // Adapter position of the view; the first-item and last-item checks below compare against
        // it.
        int position = parent.getChildAdapterPosition(view);

        if (leadingGap) {
            outRect.left = spacing;
        } else {
            // Without a leading gap, only the item at adapter position 0 starts flush, and every
            // other item gets the gap before it.
            outRect.left = (position == 0) ? 0 : spacing;
        }

        // The right offset is set only on the last adapter item, and only when trailingGap is set.
        if (trailingGap && position == parent.getAdapter().getItemCount() - 1) {
            outRect.right = spacing;
        }
    }
}
