/*
 * Extends ScrollView so that every scroll change reports the new vertical offset to one optional
 * listener, after ScrollView's own handling.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 带有滑动监听的ScrollView
 */
public class ScrollListenerView extends ScrollView {

	private OnScrollListener listener;

	public ScrollListenerView(Context context) {
		this(context, null);
	}
	
	public ScrollListenerView(Context context, AttributeSet attrs) {
		// Passes the platform scrollViewStyle attribute, so this view gets the same default
		// styling as a plain ScrollView.
		this(context, attrs, android.R.attr.scrollViewStyle);
	}
	
	public ScrollListenerView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);

		if (listener != null) {
			// Only the new top offset is passed on; the horizontal and old offsets are dropped.
			listener.onScrolled(t);
		}
	}
	
	public void setOnScrollListener(OnScrollListener listener) {
		this.listener = listener;
	}

	public static interface OnScrollListener {
		public void onScrolled(int scrollY);
	}
}
