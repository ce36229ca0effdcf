/*
 * Splits a list into pages of pageSize items for a ViewPager, optionally repeating the pages
 * LOOP_MULTIPLIER times so paging seems endless. instantiateItem reuses views kept by destroyItem,
 * calls transformPage when the subclass is also a PageTransformer, then binds the page's items
 * through bindPage. Because getItemPosition always returns POSITION_NONE, each
 * notifyDataSetChanged from setItems or setLoop rebuilds every page.
 */
package com.tormelin.zone.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;
import java.util.Queue;

/**
 * 用于实现页面循环翻页的Adapter<br>
 * 子类实现ViewPager.PageTransformer时，创建页面时会调用transformPage
 * 
 * @param <D>
 *            数据类型
 */
public abstract class AbsPagerAdapter<D> extends PagerAdapter {

	public interface PageListener<D> {
		void onPageBound(View v, D data);
	}

	/**
	 * 是否禁用页面View回收
	 */
	private boolean recycleDisabled = false;

	/**
	 * 当前显示的位置，由setPrimaryItem设置
	 */
	protected int currentPosition = -1;

	/**
	 * Full data set; pages are consecutive slices of it.
	 */
	List<D> items = new ArrayList<D>();
	int pageSize = 1;
	/**
	 * Removed page views waiting for reuse; cleared when the page size changes.
	 */
	Queue<View> recycledViews = new ArrayDeque<View>();

	/**
	 * 是否支持无限循环
	 */
	protected boolean loop = false;

	protected PageListener<D> pageListener;

	/**
	 * 当前页的数据
	 */
	List<D> pageItems = new ArrayList<D>();

	/**
	 * 循环个数
	 */
	public static final int LOOP_MULTIPLIER = 9999;

	/**
	 * 获取设置页大小
	 */
	protected int getPageSize() {
		return pageSize;
	}

	protected abstract View createPage(Context context);

	protected abstract void bindPage(View page, List<D> items, int realIndex);

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	/**
	 * 获取某页的items
	 */
	public List<D> getPageItems(int pageIndex) {
		// In loop mode the adapter position is mapped back to a real page: with 3 pages, position
		// 5 gives page 2.
		if (loop) {
			pageIndex = pageIndex % getPageCount();
		}
		// The same list object is cleared and refilled on every call, so callers must not hold on
		// to it between pages.
		pageItems.clear();
		int itemCount = items.size();
		// The last page may be short: 7 items with pageSize 3 give pages of 3, 3 and 1.
		for (int i = pageIndex * pageSize; i < (pageIndex + 1) * pageSize; i++) {
			if (i< itemCount)
				pageItems.add(items.get(i));
		}
		return pageItems;
	}

	@Override
	public int getItemPosition(@NonNull Object object) {
		return POSITION_NONE;
	}

	@Override
	public void setPrimaryItem(@NonNull ViewGroup container, int position,
			@NonNull Object object) {
		currentPosition = position;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		View page = (View) object;
		container.removeView(page);

		if (!recycleDisabled) {
			recycledViews.add(page);
		}
	}

	/**
	 * 获取页数
	 */
	public int getPageCount() {
		// Ceiling division: (7 + 3 - 1) / 3 = 3 pages.
		return (items.size() + pageSize - 1) / pageSize;
	}

	/**
	 * 判断是否为当前位置
	 * 
	 * @param position
	 */
	protected boolean isCurrentPosition(int position) {
		return (position == currentPosition);
	}

	@Override
	public int getCount() {
		int pageCount = getPageCount();
		if(loop)
		{
			pageCount = pageCount * LOOP_MULTIPLIER;
		}
		return pageCount;
	}

	public boolean isLoop() {
		return loop;
	}

	public void setItems(List<D> newItems) {
		items.clear();
		items.addAll(newItems);

		notifyDataSetChanged();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = null;
		if (!recycleDisabled) {
			view = recycledViews.poll();
		}

		if (null == view) {
			view = createPage(container.getContext());
		}

		if (this instanceof ViewPager.PageTransformer) {
			// The offset is relative to the current page, or 0 before setPrimaryItem has set one.
			try {
				((ViewPager.PageTransformer) this).transformPage(view,
						currentPosition == -1 ? 0
								: (position - currentPosition));
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}

		bindPage(view, getPageItems(position), position);

		container.addView(view);
		return view;
	}

	/**
	 * 设置是否禁用页面View回收，默认为false
	 * 
	 * @param recycleDisabled
	 */
	public void setRecycleDisabled(boolean recycleDisabled) {
		this.recycleDisabled = recycleDisabled;
	}

	public void setPageSize(int pageSize) {
		// Sizes of zero or less fall back to 1.
		if (pageSize <= 0) {
			pageSize = 1;
		}

		// Recycled views are discarded only when the size actually changes.
		if (this.pageSize != pageSize) {
			recycledViews.clear();
		}
		this.pageSize = pageSize;
	}

	public void setPageListener(PageListener<D> listener) {
		this.pageListener = listener;
	}

	public void setLoop(boolean loop) {
		this.loop = loop;

		notifyDataSetChanged();
	}
}
