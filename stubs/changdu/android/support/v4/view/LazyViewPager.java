/*
 * Stand-in for the bundled support library's LazyViewPager: a ViewPager that can turn to a page
 * with a given scroll duration and switch its edge (damping) effect on or off, and that leaves a
 * gesture to a nested pager under the finger.
 */
package changdu.android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class LazyViewPager extends ViewPager {

    public LazyViewPager(Context context) {
        super(context);
    }

    public LazyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A positive duration scrolls smoothly; 0 jumps. */
    public void setCurrentItem(int item, int duration) {
        setCurrentItem(item, duration > 0);
    }

    public void setDampingSupport(boolean damping) {
        setOverScrollMode(damping ? OVER_SCROLL_ALWAYS : OVER_SCROLL_NEVER);
    }

    private ViewPager nestViewPager;

    /** While set, swipes go to this nested pager instead of turning this one. */
    public void setNestViewPager(ViewPager nest) {
        nestViewPager = nest;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return nestViewPager == null && super.onInterceptTouchEvent(ev);
    }

    /** The page shown at the current scroll position, or null while between pages. */
    public View getCurrentView() {
        int left = getScrollX() + getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (!((LayoutParams) child.getLayoutParams()).isDecor && child.getLeft() == left) {
                return child;
            }
        }
        return null;
    }
}
