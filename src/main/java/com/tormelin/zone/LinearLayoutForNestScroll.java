/*
 * A LinearLayout that takes part in nested scrolling both as a child and as a parent. As a child,
 * each dispatch, start and stop call is forwarded to a NestedScrollingChildHelper that is enabled
 * at construction. As a parent, it accepts a nested scroll only while enabled and only when the
 * axes include the vertical one, and it records accepted and stopped scrolls through a
 * NestedScrollingParentHelper. It consumes nothing: the pre-scroll and scroll callbacks leave
 * consumed untouched and do not move the view, and both fling callbacks return false so flings
 * stay with the child.
 */
package com.tormelin.zone;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;

import com.tormelin.AppConfig;

public class LinearLayoutForNestScroll extends LinearLayout implements NestedScrollingParent, NestedScrollingChild {

    private static final String TAG = "LinearLayoutForNestScroll";
    /**
     * Public bounds for clamp; both default to 0, so clamp returns 0 until they are set.
     */
    public int maxOffset = 0, minOffset = 0;
    private NestedScrollingParentHelper parentHelper;
    private NestedScrollingChildHelper childHelper;

    public LinearLayoutForNestScroll(Context context) {
        this(context, null);
    }

    public LinearLayoutForNestScroll(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain here, so the helpers exist however the view is created and
     * the delegating methods never see null helpers.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public LinearLayoutForNestScroll(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initHelpers(context);

    }

    /**
     * Limits i to the range minOffset to maxOffset; e.g. with -100 and 0, clamp(-150) gives -100
     * and clamp(20) gives 0.
     */
    private int clamp(int i) {
        return Math.min(maxOffset, Math.max(minOffset, i));
    }

    private void initHelpers(Context context) {
        parentHelper = new NestedScrollingParentHelper(this);
        childHelper = new NestedScrollingChildHelper(this);
        // Enabled at build time, so child dispatches work without a caller first enabling nested
        // scrolling.
        childHelper.setNestedScrollingEnabled(true);
    }

    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes) {
        return childHelper.startNestedScroll(axes);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll();
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    /**
     * Returns the axes recorded by onNestedScrollAccepted; the helper resets them in
     * onStopNestedScroll.
     */
    @Override
    public int getNestedScrollAxes() {
        return parentHelper.getNestedScrollAxes();
    }

    private boolean canNestScroll() {
        return true;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Bitwise test on the axes: a horizontal-only scroll yields 0 and is refused, while
        // vertical or both axes are accepted if the view is enabled.
        return isEnabled() && canNestScroll() && (nestedScrollAxes & View.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        if (AppConfig.debugLog) {
            String msg = "onNestedPreScroll===dx:" + dx + ",dy:" + dy;
        }
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        // Returning false lets the child handle the fling itself.
        return false;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int nestedScrollAxes) {
        parentHelper.onNestedScrollAccepted(child, target, nestedScrollAxes);
    }

    @Override
    public void onStopNestedScroll(View target) {
        parentHelper.onStopNestedScroll(target);
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        String msg = "onNestedScroll:" + dxConsumed + "--" + dyConsumed;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }
}
