/*
 * A ViewPager that posts a repeating task to advance one page at a time, wrapping to the first
 * after the last, while auto scroll is on and the view is attached. Setting auto scroll, attaching
 * and detaching each cancel the pending task before possibly posting it again, so at most one post
 * waits at a time. The page animation length can be fixed through a replaced scroller.
 */
package com.tormelin.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.lang.reflect.Field;

/**
 * 自动轮播的 ViewPager：setAutoScroll(true) 后每隔 scrollInterval 毫秒翻到下一页（最后一页后回到
 * 第一页），翻页动画时长为 scrollVelocity 毫秒的若干倍。
 */
public class AutoScrollViewPager extends ViewPager {

	private int scrollInterval = 3000;
	private boolean autoScroll;

	/**
	 * Reposts itself while autoScroll is on, so it keeps running even before an adapter with two
	 * or more pages arrives.
	 */
	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			PagerAdapter adapter = getAdapter();
			if (autoScroll && adapter != null && adapter.getCount() > 1) {
				int next = getCurrentItem() + 1;
				// With 3 pages, item 2 moves to 0; otherwise to the next index.
				setCurrentItem(next >= adapter.getCount() ? 0 : next, true);
			}
			if (autoScroll) {
				postDelayed(this, scrollInterval);
			}
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAutoScroll(boolean autoScroll) {
		this.autoScroll = autoScroll;
		// Removing first keeps repeated calls from stacking several posts.
		removeCallbacks(scrollTask);
		// When not yet attached, onAttachedToWindow starts the task instead.
		if (autoScroll && isAttachedToWindow()) {
			postDelayed(scrollTask, scrollInterval);
		}
	}

	public void setScrollInterval(int interval) {
		// A new interval applies from the next post onwards.
		this.scrollInterval = interval;
	}

	/** 翻页动画的速度：数值越大动画越慢（滚动时长为它的 5 倍毫秒）。 */
	public void setScrollVelocity(int velocity) {
		try {
			// The scroller is swapped through reflection on ViewPager's private mScroller field.
			Field field = ViewPager.class.getDeclaredField("mScroller");
			field.setAccessible(true);
			// Velocity 200 gives a 1000 ms page animation.
			final int duration = velocity * 5;
			field.set(this, new Scroller(getContext(), new DecelerateInterpolator()) {
				@Override
				public void startScroll(int startX, int startY, int dx, int dy, int d) {
					// The duration ViewPager requests is replaced by the fixed one.
					super.startScroll(startX, startY, dx, dy, duration);
				}
			});
		} catch (Exception e) {
			// Without access to the scroller the default page animation is kept.
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (autoScroll) {
			// Removing before posting keeps a single pending task after reattachment.
			removeCallbacks(scrollTask);
			postDelayed(scrollTask, scrollInterval);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Stopping on detach keeps the task from running for a view that is off screen.
		removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
