/*
 * Callback fired with a view whenever its pressed state changes.
 */
package com.tormelin.common.view;

import android.view.View;

/**
 * 视图按下状态变化时回调。
 */
public interface PressStateListener {
	void onPressChanged(View v, boolean isPressed);
}
