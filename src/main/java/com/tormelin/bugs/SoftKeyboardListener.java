/*
 * Watches global layouts of the window's decor view and calls the callback only when the keyboard
 * state flips between shown and hidden. stop removes the listener and drops the callback.
 */
package com.tormelin.bugs;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘弹出/收起：窗口可见区域比根视图矮出屏幕高度的四分之一以上时视为键盘弹出。
 */
public class SoftKeyboardListener implements ViewTreeObserver.OnGlobalLayoutListener {

	public interface KeyboardCallback {
		void onKeyboardShown();

		void onKeyboardHidden();
	}

	private final View rootView;
	private KeyboardCallback callback;
	/**
	 * Starts as false, so no hidden event fires before the keyboard has first been shown.
	 */
	private boolean shown;

	public SoftKeyboardListener(Activity activity) {
		rootView = activity.getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	public void setCallback(KeyboardCallback callback) {
		this.callback = callback;
	}

	@Override
	public void onGlobalLayout() {
		Rect visible = new Rect();
		rootView.getWindowVisibleDisplayFrame(visible);
		int height = rootView.getHeight();
		// The height > 0 test ignores passes that run before layout; for example, a height of 2000
		// and a bottom of 1400 leave 600, which is above 500, so the keyboard counts as shown.
		boolean nowShown = height > 0 && height - visible.bottom > height / 4;
		if (nowShown != shown) {
			shown = nowShown;
			if (callback != null) {
				if (shown) {
					callback.onKeyboardShown();
				} else {
					callback.onKeyboardHidden();
				}
			}
		}
	}

	public void stop() {
		rootView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		callback = null;
	}
}
