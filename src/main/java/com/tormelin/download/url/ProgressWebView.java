/*
 * A WebView subclass that overlays a 3-pixel horizontal ProgressBar on its content and drives it
 * from its own WebChromeClient. The bar is placed with absolute coordinates and moved on every
 * scroll so it stays at the top-left of the visible area. Installing a different WebChromeClient
 * on this view replaces the one that updates the bar.
 */
package com.tormelin.download.url;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.widget.AbsoluteLayout;
import android.widget.ProgressBar;

import com.tormelin.widgets.BaseWebView;

public class ProgressWebView extends BaseWebView {

	private ProgressBar progressBar;

    public ProgressWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		progressBar = new ProgressBar(context, null,
				android.R.attr.progressBarStyleHorizontal);
		progressBar.setLayoutParams(new AbsoluteLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 3, 0, 0));
		addView(progressBar);

		setWebChromeClient(new WebChromeClient());
	}

	public class WebChromeClient extends android.webkit.WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// 100 means loading finished, so the bar is hidden; any lower value shows it again for
			// the next load.
			if (newProgress == 100) {
				progressBar.setVisibility(GONE);
			} else {
				if (progressBar.getVisibility() == GONE)
					progressBar.setVisibility(VISIBLE);
				progressBar.setProgress(newProgress);
			}
			super.onProgressChanged(view, newProgress);
		}

	}

	@Override
	public void destroy() {
		// Any failure here is swallowed so super.destroy() still runs.
		try {
			getSettings().setBuiltInZoomControls(false);
		} catch (Throwable ignored) {
		}
		super.destroy();
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		// The scroll offsets become the bar's absolute position, which pins it to the visible top
		// edge.
		LayoutParams lp = (LayoutParams) progressBar
				.getLayoutParams();
		lp.x = l;
		lp.y = t;
		progressBar.setLayoutParams(lp);
		super.onScrollChanged(l, t, oldl, oldt);
	}

}
