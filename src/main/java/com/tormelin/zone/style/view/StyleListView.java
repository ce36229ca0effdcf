/*
 * A ListView that also acts as a nested-scrolling child, estimates its scroll offset and reports
 * touches to its host screen. Each touch goes first to a NestedTouchScroller, then, while the view
 * is attached, any action other than a plain down calls onDataLoaded on a StyleActivity host, and
 * finally ListView's own handling runs. Exceptions thrown by ListView during touch handling or
 * interception are caught, and the event counts as consumed or intercepted. measureScrollY builds
 * a pixel offset from heights cached for the first ten positions. The nested-scrolling calls are
 * handed to a NestedScrollingChildHelper.
 */
package com.tormelin.zone.style.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;

import com.tormelin.changdulib.util.Logger;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.zone.style.StyleActivity;

public class StyleListView extends ListView implements NestedScrollingChild
{
    /**
     * Height assumed for a cached position until that row has been measured as the first visible
     * one.
     */
    private final int defaultHeight = AppUtils.getFrameDpInt(60.0F);
    /**
     * One slot per position below cachedCount; its length must stay at least cachedCount, because
     * measureScrollY reads indices up to cachedCount - 1.
     */
    int[] itemHeights;
    private View motionView;

    private NestedTouchScroller touchHelper;
    private NestedScrollingChildHelper nestedHelper;

    public StyleListView(Context context)
    {
        this(context, null);
    }

    public StyleListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initDefaults();
        initNested();
    }

    private void initDefaults()
    {
        itemHeights = new int[]{defaultHeight, defaultHeight, defaultHeight, defaultHeight, defaultHeight, defaultHeight, defaultHeight, defaultHeight, defaultHeight, defaultHeight};
    }

    private void initNested()
    {
        nestedHelper = new NestedScrollingChildHelper(this);
        nestedHelper.setNestedScrollingEnabled(true);
        touchHelper = new NestedTouchScroller(getContext());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev)
    {
        // The nested scroller sees every event before the host notice and before ListView handles
        // it.
        if (touchHelper != null)
            touchHelper.handleTouch(this, ev);
        handleTouchAction(ev);
        try
        {
            // If ListView throws, the exception is logged and the event is reported as handled.
            return super.onTouchEvent(ev);
        }
        catch (Exception e)
        {
            Logger.d(e);
        }
        return true;
    }

    public void handleTouchAction(MotionEvent ev)
    {
        if (!attached)
            return;
        // getAction includes pointer bits, so moves, ups, cancels and extra-finger downs all reach
        // the host; only a first-finger down is skipped.
        if (ev.getAction() != MotionEvent.ACTION_DOWN)
        {
            Activity activity = (Activity) getContext();
            if (activity instanceof StyleActivity)
                ((StyleActivity) activity).onDataLoaded();
        }
    }

    /**
     * Gates the host notice in handleTouchAction and the interception policy in
     * onInterceptTouchEvent.
     */
    private boolean attached = false;

    @Override
    protected void onAttachedToWindow()
    {
        super.onAttachedToWindow();
        attached = true;
    }

    @Override
    protected void onDetachedFromWindow()
    {
        super.onDetachedFromWindow();
        attached = false;
    }

    private int cachedCount = 10;

    /**
     * Adds the divider heights above the first visible row, the height of the rows above it, and
     * how far that row has scrolled off the top. Example: position 3, cached heights 100, 120 and
     * 80, a divider of 2 and a top of -30 give 6 + 300 + 30 = 336.
     */
    public int measureScrollY()
    {
        View firstVisibleChild = getChildAt(0);
        if (null == firstVisibleChild)
            return 0;
        int firstVisiblePosition = getFirstVisiblePosition();
        int firstVisibleChildHeight = firstVisibleChild.getHeight();
        // Only the row currently at the top is recorded, so rows never seen at the top keep the
        // default height.
        if (firstVisiblePosition < cachedCount)
            itemHeights[firstVisiblePosition] = firstVisibleChildHeight;
        int cachedHeight = 0;
        if (firstVisiblePosition < cachedCount)
        {
            for (int i = 0; i < firstVisiblePosition; i++)
                cachedHeight += itemHeights[i];
        }
        else
        {
            int cached = 0;
            for (int i = 0; i < cachedCount; i++)
                cached += itemHeights[i];
            // Past the cache the estimate is whichever is larger: the cached total or the position
            // times the current row's height. For example, position 15, a cached total of 1000 and
            // a row of 90 give max(1000, 1350) = 1350.
            cachedHeight = Math.max(cached, firstVisiblePosition * firstVisibleChildHeight);
        }
        int dividerHeight = getDividerHeight();
        return (firstVisiblePosition > 0 ? firstVisiblePosition * dividerHeight : 0) + cachedHeight + Math.abs(firstVisibleChild.getTop());
    }

    /**
     * Scans the visible StyleView children whose hit rectangle contains the point and returns a
     * pressed, visible FormView inside them; touchRect is a caller's buffer that gets overwritten.
     */
    private FormView findPressedForm(int x, int y, Rect touchRect)
    {
        FormView pressed = null;
        int count = getChildCount();
        for (int i = 0; i < count; i++)
        {
            View child = getChildAt(i);
            if (null == child || !(child instanceof StyleView) || child.getVisibility() != VISIBLE)
                continue;
            child.getHitRect(touchRect);
            if (touchRect.contains(x, y))
            {
                StyleView styleView = (StyleView) child;
                int formCount = styleView.getFormCount();
                for (int k = 0; k < formCount; k++)
                {
                    FormView formView = styleView.getFormView(k);
                    if (null == formView || formView.getVisibility() != VISIBLE)
                        continue;
                    if (formView.isPressed())
                    {
                        pressed = formView;
                        // This leaves only the inner loop, so a later child that also contains the
                        // point and has a pressed form replaces the earlier result.
                        break;
                    }
                }
            }
        }
        return pressed;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev)
    {
        // While detached, every gesture is intercepted, so no child receives it.
        if (!attached)
            return true;
        try
        {
            return super.onInterceptTouchEvent(ev);
        }
        catch (ArrayIndexOutOfBoundsException e)
        {
            // An index error inside ListView's interception is treated as an intercept rather than
            // being thrown.
            return true;
        }
    }

    /**
     * Every nested-scrolling method below forwards to the helper created in initNested.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled)
    {
        nestedHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean isNestedScrollingEnabled()
    {
        return nestedHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean startNestedScroll(int axes)
    {
        return nestedHelper.startNestedScroll(axes);
    }

    @Override
    public boolean hasNestedScrollingParent()
    {
        return nestedHelper.hasNestedScrollingParent();
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow)
    {
        return nestedHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow)
    {
        return nestedHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY)
    {
        return nestedHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed)
    {
        return nestedHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public void stopNestedScroll()
    {
        nestedHelper.stopNestedScroll();
    }

    public View getMotionView()
    {
        return motionView;
    }

    public void setMotionView(View motionView)
    {
        this.motionView = motionView;
    }

    private ScrollChangeListener scrollListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt)
    {
        // The listener sees the new and old offsets before ListView's own scroll handling runs.
        if (scrollListener != null)
            scrollListener.onScrolled(l, t, oldl, oldt);
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setScrollChangeListener(ScrollChangeListener listener)
    {
        this.scrollListener = listener;
    }

    public interface ScrollChangeListener
    {
        public void onScrolled(int x, int y, int odx, int ody);
    }
}
