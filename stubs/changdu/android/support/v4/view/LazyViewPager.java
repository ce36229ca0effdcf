/*
 * Stand-in for the bundled support library's LazyViewPager: a ViewPager that can turn to a page
 * with a given scroll duration and switch its edge (damping) effect on or off.
 */
package changdu.android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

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
}
