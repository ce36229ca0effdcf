/*
 * Plain View subclass with the three standard constructors, each passed straight to View; it adds
 * no behavior of its own.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 自绘控件（刻度条、圆点指示器）的基类。
 */
public class SuperView extends View {

	public SuperView(Context context) {
		super(context);
	}

	public SuperView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SuperView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
