/*
 * Contract between a pull-to-refresh container and its content: pull and refresh state, triggering
 * refresh or load-more, ending a refresh, and showing or hiding the header view.
 */
package com.tormelin.common.view;

import android.view.View;

public interface PullToRefreshController {

	public boolean isPullable();

	public boolean isRefreshing();

	public void onRefresh();

	public void onLoadMore();

	public void completeRefresh();

	public void setEnabledState(boolean active);

	/**
	 * 显示Header View
	 */
	public void show();

	/**
	 * 不显示Header View
	 */
	public void hide();

	/**
	 * 返回当前是否正在显示Header View
	 */
	public boolean isShowing();

	public void setHeaderView(View view);

}
