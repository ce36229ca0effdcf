/*
 * Lets a vertical nested-scrolling descendant first scroll contentView by as much of each drag as
 * fits between minScrollY and maxScrollY, reporting that part as consumed so the child scrolls
 * only the rest. onFinishInflate looks up contentView and viewPager, sets the range to the top bar
 * height and gives the pager a negative bottom margin of the same height. Flings are never taken,
 * so the child handles them alone.
 */
package com.tormelin.zone;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;
import androidx.core.view.ViewCompat;

import com.tormelin.AppConfig;
import com.tormelin.R;
import com.tormelin.common.SmartBarUtils;

public class BookStoreMainLayout extends LinearLayout implements NestedScrollingParent {

    private static final String TAG = "BookStoreMainLayout";
    /**
     * Set in onFinishInflate; before then both bounds are 0, so clampScroll always returns 0.
     */
    public int maxScrollY = 0;
    public int minScrollY = 0;
    int topBarHeight = 0;
    View contentView;
    View viewPager;
    int scrollOffset = 0;

    int navBarPadding = 0;

    private NestedScrollingParentHelper scrollHelper;

    /**
     * Example with maxScrollY 48 and minScrollY 0: 60 gives 48, -5 gives 0, and 20 stays 20.
     */
    private int clampScroll(int value) {
        return Math.min(maxScrollY, Math.max(minScrollY, value));
    }

    public BookStoreMainLayout(Context context) {
        this(context, null);
    }

    public BookStoreMainLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public BookStoreMainLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.topBarHeight = (int) getResources().getDimension(R.dimen.syt_top_bar_height);
        this.navBarPadding = SmartBarUtils.getNavigationBarPaddingTop(getContext());
        initScrollHelper(context);
    }

    private void initScrollHelper(Context context) {
        scrollHelper = new NestedScrollingParentHelper(this);

    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int axes) {
        // Takes part only in vertical nested scrolls, and only while the view is enabled.
        return isEnabled() && isScrollable() && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    private boolean isScrollable() {
        return true;

    }

    @Override
    public int getNestedScrollAxes() {
        return scrollHelper.getNestedScrollAxes();
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        scrollHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onNestedPreScroll(View target, int distanceX, int distanceY, int[] consumed) {
        // Needs contentView from onFinishInflate, so the layout must be inflated from XML with a
        // contentPart child.
        int scrollY = contentView.getScrollY();
        int newScrollY = clampScroll(scrollY + distanceY);  // scrollY+=distanceY

        // Example with max 48: scrollY 40 and distanceY 20 give newScrollY 48 and dy 8, so 8 is
        // consumed and the child gets the other 12. scrollY 10 and distanceY -30 give 0, so dy is
        // -10.
        int dy = newScrollY - scrollY;
        // At a bound dy is 0 and consumed is left untouched, so the child scrolls by the full
        // distance.
        if (dy != 0) {
            contentView.scrollBy(0, dy);
            // 这里是布局中ScrollView中消耗的距离
            consumed[0] = 0;
            consumed[1] = dy;
        }
        if (AppConfig.debugLog) {
            String s = "onNestedPreScroll===dx:" + distanceX +
                    ",dy:" + distanceY + "," + "newScrollY:" + newScrollY + ",scrollY:" + scrollY;
        }

    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        String s = "onNestedScroll:" + dxConsumed + "--" + dyConsumed;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        // Returning false lets the child fling by itself; contentView is not moved by flings.
        return false;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public void onStopNestedScroll(View target) {
        scrollHelper.onStopNestedScroll(target);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        contentView = findViewById(R.id.contentPart);
        viewPager = findViewById(R.id.viewPager);
        // viewPager must be a direct child, or at least carry LinearLayout params, or this cast
        // throws.
        LayoutParams lp = (LinearLayout.LayoutParams) viewPager.getLayoutParams();
        // Extends the pager topBarHeight past the bottom, the same distance contentView is allowed
        // to scroll.
        lp.bottomMargin = -topBarHeight; // 注意这里是负数
        maxScrollY = topBarHeight; // 内容可滚动距离为标题栏的高度
        minScrollY = 0; // 不允许bottomContent滚动出区域，minScrollY=0
    }
}
