/*
 * Dims an activity by drawing a black ColorDrawable as the decor view's foreground, and keeps a
 * stack of alpha levels so that dims can nest. A positive alpha is applied and pushed. Zero pops
 * the top level and reapplies the one beneath it, or 0 once the stack is empty.
 */
package com.tormelin.frame.activity;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.widget.FrameLayout;

import com.tormelin.StatusBarAware;

import java.util.Stack;

/**
 * 窗口背景变暗
 */
public class WindowDimmer implements StatusBarAware {
    private Activity activity;
    private Stack<Integer> alphaStack = new Stack<>();

    public WindowDimmer(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void setAlpha(int alpha) {
        // 传入0时恢复到上一层的透明度
        int targetAlpha = alpha;
        // For example, setAlpha(100), setAlpha(180), setAlpha(0) leaves the stack at [100] and
        // applies 100. Another setAlpha(0) empties the stack and applies 0.
        if (alpha == 0 && !alphaStack.empty()) {
            alphaStack.pop();
            if (!alphaStack.isEmpty()) {
                targetAlpha = alphaStack.peek();
            }
        }

        if (activity.getWindow().getDecorView() instanceof FrameLayout) {

            FrameLayout root = (FrameLayout) activity.getWindow().getDecorView();

            Drawable drawable = root.getForeground();

            if (drawable == null) {
                drawable = new ColorDrawable(Color.BLACK);
                root.setForeground(drawable);
            }

            try {
                drawable.setAlpha(targetAlpha);
            } catch (Exception e) {
                e.printStackTrace();
            }
            root.invalidate();
        }

        if (alpha > 0) {
            alphaStack.push(alpha);
        }
    }
}
