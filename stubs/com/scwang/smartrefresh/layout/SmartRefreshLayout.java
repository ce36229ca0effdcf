/*
 * Stand-in for SmartRefreshLayout (com.scwang.smartrefresh.layout), the pull-to-refresh library,
 * under the shrunk member names the app calls. A container around one scrolling child: a drag down
 * while the child is at its top calls the refresh listener, a drag up at its end (or, with auto
 * load-more, reaching the end) calls the load-more listener, until the app reports the load done.
 */
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private OnRefreshListener refreshListener;
    private OnLoadMoreListener loadMoreListener;
    private boolean refreshEnabled = true;
    private boolean loadMoreEnabled = false;
    private boolean autoLoadMore = true;
    private boolean refreshing;
    private boolean loading;
    private boolean noMoreData;
    private float downY;
    private final int touchSlop;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop() * 4;
        getViewTreeObserver().addOnScrollChangedListener(new android.view.ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                if (autoLoadMore && !contentCanScroll(1))
                    startLoadMore();
            }
        });
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        this.loadMoreListener = listener;
        loadMoreEnabled = true;
    }

    /** Enables pull-down refresh. */
    public RefreshLayout Z(boolean enabled) {
        refreshEnabled = enabled;
        return this;
    }

    /** Enables load-more. */
    public RefreshLayout I(boolean enabled) {
        loadMoreEnabled = enabled;
        return this;
    }

    /** Loads more as soon as the content is scrolled to its end. */
    public RefreshLayout z(boolean enabled) {
        autoLoadMore = enabled;
        return this;
    }

    /** Lets the content be dragged past its ends; this container has no such bounce. */
    public RefreshLayout c(boolean enabled) {
        return this;
    }

    /** The refresh is done. */
    public RefreshLayout p() {
        refreshing = false;
        noMoreData = false;
        return this;
    }

    /** The load-more is done. */
    public RefreshLayout O() {
        loading = false;
        return this;
    }

    /** The load-more is done and there is nothing more to load. */
    public RefreshLayout W() {
        loading = false;
        noMoreData = true;
        return this;
    }

    /** Sets whether there is nothing more to load. */
    public RefreshLayout a(boolean noMoreData) {
        this.noMoreData = noMoreData;
        return this;
    }

    private boolean contentCanScroll(int direction) {
        View content = getChildCount() > 0 ? getChildAt(0) : null;
        return content != null && content.canScrollVertically(direction);
    }

    private void startRefresh() {
        if (refreshEnabled && !refreshing && refreshListener != null) {
            refreshing = true;
            refreshListener.onRefresh(this);
        }
    }

    private void startLoadMore() {
        if (loadMoreEnabled && !loading && !refreshing && !noMoreData && loadMoreListener != null) {
            loading = true;
            loadMoreListener.onLoadMore(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            float dy = ev.getY() - downY;
            return (dy > touchSlop && !contentCanScroll(-1)) || (dy < -touchSlop && !contentCanScroll(1));
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_UP) {
            float dy = ev.getY() - downY;
            if (dy > touchSlop)
                startRefresh();
            else if (dy < -touchSlop)
                startLoadMore();
        }
        return true;
    }
}
