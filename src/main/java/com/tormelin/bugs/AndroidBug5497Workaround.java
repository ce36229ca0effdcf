/*
 * Registers itself as a global layout listener on the first child of the activity's content frame.
 * When the bottom of the visible window changes, it sets that child's height to the visible height
 * while a keyboard seems to be open, and back to the child's first height otherwise. clear removes
 * the registration.
 */
package com.tormelin.bugs;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;

/**
 * 全屏或沉浸式状态栏下 adjustResize 不生效（Android issue 5497）的补救：软键盘弹出时
 * 把内容视图的高度改成窗口可见区域的高度。
 */
public class AndroidBug5497Workaround implements ViewTreeObserver.OnGlobalLayoutListener {

	private final View childOfContent;
	private final ViewGroup.LayoutParams layoutParams;
	private final int originalHeight;
	/**
	 * Starts at 0, so the first layout pass always runs the resize.
	 */
	private int usableHeightPrevious;

	public static AndroidBug5497Workaround assistActivity(Activity activity) {
		return new AndroidBug5497Workaround(activity);
	}

	private AndroidBug5497Workaround(Activity activity) {
		FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
		childOfContent = content.getChildAt(0);
		layoutParams = childOfContent.getLayoutParams();
		originalHeight = layoutParams.height;
		childOfContent.getViewTreeObserver().addOnGlobalLayoutListener(this);
	}

	@Override
	public void onGlobalLayout() {
		Rect r = new Rect();
		childOfContent.getWindowVisibleDisplayFrame(r);
		int usableHeight = r.bottom;
		if (usableHeight != usableHeightPrevious) {
			int fullHeight = childOfContent.getRootView().getHeight();
			int keyboardHeight = fullHeight - usableHeight;
			// With fullHeight 2000 and a bottom of 1200, the gap is 800, which is above 500, so
			// the height becomes 1200; a bottom of 1900 leaves a gap of 100 and restores
			// originalHeight.
			layoutParams.height = keyboardHeight > fullHeight / 4 ? fullHeight - keyboardHeight : originalHeight;
			childOfContent.requestLayout();
			usableHeightPrevious = usableHeight;
		}
	}

	/** 页面退出时解除监听并恢复原高度。 */
	public void clear() {
		childOfContent.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		layoutParams.height = originalHeight;
	}
}
