/*
 * Measures a view outside layout by calling measure with one dimension fixed exactly and the other
 * unspecified, then reading back the measured size. Each call replaces the view's current measured
 * width and height.
 */
package com.tormelin.common.view;

import android.view.View;
import android.view.ViewGroup;

public class MeasureUtil {

	/**
	 * For a width of 300 this gives the height the view needs when its content is laid out exactly
	 * 300 pixels wide, such as wrapped text.
	 */
	public static int measureHeightForWidth(View view, int width) {
		// 获取子View的Width所采用的测量方式
		int widthSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
		// 获取子View的Height所采用的测量方式
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		view.measure(widthSpec, heightSpec);

		return view.getMeasuredHeight();
	}

	/**
	 * Neither dimension is limited, so the result is the view's natural content width.
	 */
	public static int measureWrappedWidth(View view) {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// 获取子View的Height所采用的测量方式
		int heightSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);

		view.measure(widthSpec, heightSpec);
		return view.getMeasuredWidth();
	}

	/**
	 * The mirror of measureHeightForWidth: the height is fixed and the width the view needs is
	 * returned.
	 */
	public static int measureWidthForHeight(View view, int height) {
		int widthSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
		// 获取子View的Height所采用的测量方式
		int heightSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);

		view.measure(widthSpec, heightSpec);
		return view.getMeasuredWidth();
	}
}
