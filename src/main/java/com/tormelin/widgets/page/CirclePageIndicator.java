/*
 * Draws a centred row of circles for a ViewPager's pages, filling the one for the current page and
 * outlining the rest. setViewPager subscribes to page changes and to the adapter's data changes,
 * so the dots follow selection and page count; a looping AbsPagerAdapter is counted by its real
 * pages, and the selected position is reduced modulo that count.
 */
package com.tormelin.widgets.page;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.tormelin.zone.adapter.AbsPagerAdapter;

/**
 * ViewPager 下方的一排圆点，实心的是当前页。循环的 AbsPagerAdapter 按真实页数画。
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {

	private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Dots have a 3dp radius and a 6dp gap, e.g. 6 px and 12 px at density 2.
	 */
	private final float radius;
	private final float spacing;
	private ViewPager viewPager;
	private PagerAdapter registeredAdapter;
	private int current;

	/**
	 * A change in adapter data can change the page count, so the view is measured again as well as
	 * redrawn.
	 */
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}
	};

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = getResources().getDisplayMetrics().density;
		radius = 3 * density;
		spacing = 6 * density;
		fillPaint.setColor(0xffffffff);
		strokePaint.setStyle(Paint.Style.STROKE);
		strokePaint.setStrokeWidth(density);
		strokePaint.setColor(0xffffffff);
	}

	public void setViewPager(ViewPager pager) {
		// The old pager and adapter are released first so callbacks from a previous pager stop
		// arriving.
		if (viewPager != null) {
			viewPager.removeOnPageChangeListener(this);
		}
		if (registeredAdapter != null) {
			registeredAdapter.unregisterDataSetObserver(observer);
			registeredAdapter = null;
		}
		viewPager = pager;
		pager.addOnPageChangeListener(this);
		// Only an adapter present now is observed; one set on the pager later does not trigger
		// remeasuring.
		if (pager.getAdapter() != null) {
			registeredAdapter = pager.getAdapter();
			registeredAdapter.registerDataSetObserver(observer);
		}
		current = pager.getCurrentItem();
		requestLayout();
		invalidate();
	}

	private int getPageCount() {
		PagerAdapter adapter = viewPager == null ? null : viewPager.getAdapter();
		if (adapter == null) {
			return 0;
		}
		// A looping AbsPagerAdapter reports its real page count here, not the count used for
		// looping.
		return adapter instanceof AbsPagerAdapter ? ((AbsPagerAdapter<?>) adapter).getPageCount() : adapter.getCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int count = getPageCount();
		// Four pages at density 2: 4 × 12 + 3 × 12 = 84 px, plus padding and 2 px.
		int width = (int) (count * 2 * radius + Math.max(0, count - 1) * spacing) + getPaddingLeft() + getPaddingRight() + 2;
		int height = (int) (2 * radius) + getPaddingTop() + getPaddingBottom() + 2;
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getPageCount();
		// With one page or none no dots are drawn, though the measured size stays.
		if (count <= 1) {
			return;
		}
		float total = count * 2 * radius + (count - 1) * spacing;
		// The first centre is placed so the whole row is centred horizontally.
		float x = (getWidth() - total) / 2 + radius;
		float y = getHeight() / 2f;
		// A looping position is mapped to its dot: position 7 with 3 pages fills dot 1.
		int selected = current % count;
		for (int i = 0; i < count; i++) {
			canvas.drawCircle(x, y, radius, i == selected ? fillPaint : strokePaint);
			x += 2 * radius + spacing;
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
		// Redrawing is enough; the dot count does not change with selection.
		current = position;
		invalidate();
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
}
