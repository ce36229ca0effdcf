/*
 * Hides the soft keyboard of an activity's focused view, or of its decor view when nothing has
 * focus, and tests whether the window's soft input mode contains given bits.
 */
package com.tormelin.ui.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * 收起软键盘：页面关闭、提交或收起面板前调用。
 */
public class ExitPromptHelper {

	public static void show(Activity activity) {
		showWithCode(activity, 0);
	}

	/** 以 InputMethodManager 的 flags 收起当前焦点视图的软键盘。 */
	public static void showWithCode(Activity activity, int flags) {
		View focus = activity.getCurrentFocus();
		// Without a focused view the decor view still supplies the window token the keyboard is
		// bound to.
		View target = focus != null ? focus : activity.getWindow().getDecorView();
		InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(target.getWindowToken(), flags);
		}
	}

	public static void prepareFinish(Activity activity) {
		show(activity);
	}

	/** 窗口的软键盘模式含 mode（如 adjustResize = 16）时，关闭前稍等键盘收起。 */
	public static boolean shouldDelayFinish(Activity activity, int mode) {
		// Every bit of mode must be set: softInputMode 0x12 with mode 16 gives 0x10, so true, and
		// a mode of 0 always gives true.
		return (activity.getWindow().getAttributes().softInputMode & mode) == mode;
	}
}
