package com.tormelin.common.view;

import changdu.android.support.v4.view.ViewPager;

/**
 * It is used for binding the view pager and its indicator.
 */
public interface ViewPagerBinder {
	/**
	 * Pairs a pager with its indicator. The pager is supplied only through setViewPager.
	 */
	public void bind();

	public void setViewPager(ViewPager pager);
}
