/*
 * Callback for when a layout hands its pressed state on to its child views.
 */
package com.tormelin.common.view;

import android.view.View;

/**
 * 布局把按下状态分发给子视图时回调。
 */
public interface OnDispatchSetPressedListener {
	void onDispatchSetPressed(View layout, boolean pressed);
}
