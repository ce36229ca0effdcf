/*
 * A repeating Runnable posted on the view drives the carousel: startAutoScroll arms it, each run
 * advances with next and reposts itself, and stopAutoScroll or detaching cancels it. autoScroll
 * records whether the carousel should run, so attaching or onResume restarts it only while that
 * flag is set.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 自动轮播的 PagerLayout：startAutoScroll 后每隔 interval 毫秒翻到下一页。
 * 边界模式 1（循环）时到最后一页后回到第一页，否则停在最后一页。
 */
public class AutoScrollViewPager extends PagerLayout {

	public static final int SLIDE_BORDER_MODE_NONE = 0;
	public static final int SLIDE_BORDER_MODE_CYCLE = 1;

	private long interval = 3000;
	private int slideBorderMode = SLIDE_BORDER_MODE_NONE;
	private boolean autoScroll;

	private final Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (!autoScroll) {
				return;
			}
			int count = getCount();
			if (count > 1) {
				// The current index is taken modulo count. In non-cycle mode, reaching the last
				// page clears autoScroll, so later onResume calls do not restart it.
				boolean atLast = getPagerView().getCurrentItem() % count == count - 1;
				if (atLast && slideBorderMode != SLIDE_BORDER_MODE_CYCLE) {
					autoScroll = false;
					return;
				}
				next();
			}
			// With one page or none, the task keeps reposting without moving.
			postDelayed(this, interval);
		}
	};

	public AutoScrollViewPager(Context context, AttributeSet attrs, int defStyle, boolean titleEnabled) {
		super(context, attrs, defStyle, titleEnabled);
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public void setSlideBorderMode(int mode) {
		this.slideBorderMode = mode;
	}

	public void startAutoScroll() {
		autoScroll = true;
		// Removing first leaves a single pending task, so repeated calls do not speed up the
		// carousel.
		removeCallbacks(scrollTask);
		postDelayed(scrollTask, interval);
	}

	public void stopAutoScroll() {
		autoScroll = false;
		removeCallbacks(scrollTask);
	}

	/** 页面回到前台时接着轮播。 */
	public void onResume() {
		if (autoScroll) {
			startAutoScroll();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		onResume();
	}

	@Override
	protected void onDetachedFromWindow() {
		// autoScroll is kept, so reattaching resumes the carousel.
		removeCallbacks(scrollTask);
		super.onDetachedFromWindow();
	}
}
