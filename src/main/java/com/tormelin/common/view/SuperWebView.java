/*
 * BaseWebView subclass that only forwards the context and attribute constructors; all behavior
 * comes from BaseWebView.
 */
package com.tormelin.common.view;

import android.content.Context;
import android.util.AttributeSet;

import com.tormelin.widgets.BaseWebView;

/**
 * 列表项里显示一段 HTML 的网页控件。
 */
public class SuperWebView extends BaseWebView {

	public SuperWebView(Context context) {
		super(context);
	}

	public SuperWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
