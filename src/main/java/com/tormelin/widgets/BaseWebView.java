/*
 * A WebView base class that adds smooth scrolling with a chosen duration.
 */
package com.tormelin.widgets;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 应用里各网页控件的基类。
 */
public class BaseWebView extends WebView {

	public BaseWebView(Context context) {
		super(context);
	}

	public BaseWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public BaseWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** Scrolls to (x, y) over duration milliseconds. */
	public void smoothScrollTo(int x, int y, int duration) {
		// One animator moves scrollX and scrollY together from their current values to x and y
		// through the view's scroll setters; a duration of 0 jumps at once.
		ObjectAnimator.ofPropertyValuesHolder(this, PropertyValuesHolder.ofInt("scrollX", x),
				PropertyValuesHolder.ofInt("scrollY", y)).setDuration(duration).start();
	}
}
