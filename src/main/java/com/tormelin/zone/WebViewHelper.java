/*
 * Destroys WebViews, printing rather than throwing any exception. A view with built-in zoom
 * controls is hidden and destroyed only after the zoom controls timeout; any other view is
 * destroyed at once.
 */
package com.tormelin.zone;

import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.WebView;

import com.tormelin.changdulib.util.WebViewUtil;
import com.tormelin.widgets.webview.BaseCompatWebView;

public class WebViewHelper {
	public static void clearWebView(WebView webView) {
		WebViewUtil.destroyWebView(webView);
	}

	/**
	 * 方法描述：放心destroywebview
	 * 
	 * @param webView
	 */
	public static void destroyView(BaseCompatWebView webView) {
		try {
			hideAndDestroy(webView);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 方法描述：隐藏并且销毁当前的WebView，开启缩放控件时延迟销毁
	 * 
	 * @param webView
	 */
	private static void hideAndDestroy(final BaseCompatWebView webView) {
		if (webView == null) {
			return;
		}
		// While the zoom controls may still be showing, destruction is deferred until they would
		// time out, and the view stays hidden meanwhile.
		if (webView.getSettings().getBuiltInZoomControls()) {
			webView.setVisibility(View.GONE);
			long delayMills = ViewConfiguration.getZoomControlsTimeout();
			webView.postDelayed(new Runnable() {
				@Override
				public void run() {
					try {
						if (webView != null) {
							webView.destroy();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}, delayMills);
		} else {
			webView.destroy();
		}
	}
}
