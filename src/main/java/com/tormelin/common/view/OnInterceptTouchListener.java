/*
 * Lets outside code decide, one touch event at a time, whether a view intercepts it.
 */
package com.tormelin.common.view;

import android.view.MotionEvent;

/**
 * 让外部决定是否拦截触摸事件；返回 true 即拦截。
 */
public interface OnInterceptTouchListener {
	boolean onInterceptTouch(MotionEvent event);
}
