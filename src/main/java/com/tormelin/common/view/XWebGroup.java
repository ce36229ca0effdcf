/*
 * A RefreshGroup holding one InnerXWebView, created in the constructor and put first among its
 * children; a pull-down refresh reloads the page. The inner view's load callbacks hide the error
 * view when a load starts and stop the header refresh when it finishes, so page loads control the
 * pull state. The page-level callbacks simply forward to these. WebHelper detaches the page
 * callback and stops loading when the page goes away.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;

import com.tormelin.widgets.JsonPageCallback;
import com.tormelin.widgets.webview.BaseCompatWebView;

/**
 * 可下拉刷新的网页容器：里面是一个 InnerXWebView，下拉时重新加载当前页。
 */
public class XWebGroup extends RefreshGroup {

	/** 容器里的网页：记下页面回调，报告加载开始/结束（收起下拉刷新）。 */
	public class InnerXWebView extends BaseCompatWebView {

		private JsonPageCallback pageCallback;
		private final WebHelper webHelper = new WebHelper();

		public InnerXWebView(Context context) {
			super(context);
		}

		public void setPageCallback(JsonPageCallback callback) {
			pageCallback = callback;
		}

		public JsonPageCallback getPageCallback() {
			return pageCallback;
		}

		public WebHelper getWebHelper() {
			return webHelper;
		}

		public void onLoadStarted() {
			hideErrorView();
		}

		public void onLoadFinished() {
			// Ends the pull-to-refresh animation that onRefresh started with reload.
			stopHeaderRefresh();
		}

		public void onPageLoadStarted() {
			onLoadStarted();
		}

		public void onPageLoadFinished() {
			onLoadFinished();
		}
	}

	/** 页面退出时解除网页与页面回调的关联并停止加载。 */
	public class WebHelper {
		public void release() {
			webView.setPageCallback(null);
			webView.stopLoading();
		}
	}

	private final InnerXWebView webView;

	public XWebGroup(Context context) {
		this(context, null);
	}

	public XWebGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
		webView = new InnerXWebView(context);
		// Index 0 puts the web view below any children RefreshGroup already holds.
		addView(webView, 0, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		setOnHeaderViewRefreshListener(new RefreshListener() {
			@Override
			public void onRefresh() {
				// Scroll changes are ignored; a refresh just reloads the current page.
				webView.reload();
			}

			@Override
			public void onScrollChanged(int scrollY) {
			}
		});
	}

	public InnerXWebView getWebView() {
		return webView;
	}

	/** 能否长按选取复制网页文字。 */
	public void setIsCanCopy(boolean canCopy) {
		webView.setLongClickable(canCopy);
		webView.setHapticFeedbackEnabled(canCopy);
	}

	/** 网页游戏不允许下拉刷新（会打断游戏）。 */
	public void setIsWebGame(boolean isWebGame) {
		if (isWebGame) {
			// Passing false does not turn refresh back on.
			setRefreshEnable(false);
		}
	}
}
