/*
 * Backs a pager with an array of tagged tab items. It reports a page count MULTIPLIER times the
 * item count and offers the middle of that range as a start position. Each page maps back to an
 * item index, and the page view comes from the subclass's createView.
 */
package com.tormelin.common.view;

import android.annotation.TargetApi;
import android.view.View;
import android.view.ViewGroup;

import changdu.android.support.v4.view.d_2;

public abstract class ArrayPagerAdapter<T extends PagerTabIndicator.TaggedTabItem> extends d_2 {

	private T[] items;

	public int getMiddlePosition() {
		// With 5 items f() is 500, so this returns 250; with no items it returns 0.
		return f() / 2;
	}

	public T getItem(int position) {
		// Indexes the array directly, so position must be a real item index from 0 to length-1,
		// not a page position; returns null until setItems is called.
		return items != null ? items[position] : null;
	}

	@SuppressWarnings("unchecked")
	public void setItems(T... items) {
		this.items = items;
	}

	@Override
	public void b(ViewGroup container, int position, Object object) {
		super.b(container, position, object);
	}

	// 页数为实际数量的 MULTIPLIER 倍
	@Override
	public int f() {
		return z() * MULTIPLIER;
	}

	private static final int MULTIPLIER = 100;

	@Override
	@TargetApi(11)
	public Object k(ViewGroup container, int position) {
		int p = A(position);
		View myView = null;
		// Returns null instead of a view when there are no items or the mapped index falls outside
		// the array.
		if ((items == null) || (items.length <= 0) || (p < 0) || (p >= items.length)) {
			return myView;
		}
		myView = d.get(p);
		if (null != myView) {
			return myView;
		}

		// Reached only when nothing is stored under p yet. A null from createView is not stored,
		// so creation is tried again on the next call.
		myView = createView(items[p]);
		if (null != myView) {
			d.put(p, myView);
		}

		return myView;
	}

	protected abstract View createView(T item);

	@Override
	public int z() {
		return (items != null) ? items.length : 0;
	}

}
