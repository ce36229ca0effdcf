/*
 * Indicator driven by page scroll and selection callbacks; it reads the page count and width from
 * the adapter it is given.
 */
package com.tormelin.common.widget;

import android.view.View;

/**
 * 翻页指示器：随页面滚动与选中更新；页数与页宽由 FlowAdapter 提供。
 */
public interface FlowIndicator {

	interface FlowAdapter {
		int getCount();

		int getWidth();
	}

	void onPageScrolled(int position, int someMore, int positionOffsetPixels, int pageWidth);

	void onPageSelected(View contentView, int position);

	void setGetViewFlowListener(FlowAdapter adapter);
}
