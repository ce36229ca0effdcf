/*
 * A ViewPager that, unless its height is exact, measures its present pages and takes the tallest
 * as its own height plus padding.
 */
package com.tormelin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/**
 * 高度为 wrap_content 时取各页中最高的一页的高度。
 */
public class AdapterHeightViewPager extends ViewPager {

	public AdapterHeightViewPager(Context context) {
		super(context);
	}

	public AdapterHeightViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An exact height, such as a fixed dp value or match_parent under an exact parent, is kept
		// as given.
		if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
			int height = 0;
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// An unspecified height spec lets each page report its natural height; only pages
				// currently attached as children are measured.
				child.measure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
				height = Math.max(height, child.getMeasuredHeight());
			}
			// Pages of 120 and 200 px with 8 px padding top and bottom give an exact 216 px.
			heightMeasureSpec = MeasureSpec.makeMeasureSpec(height + getPaddingTop() + getPaddingBottom(), MeasureSpec.EXACTLY);
		}
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
}
