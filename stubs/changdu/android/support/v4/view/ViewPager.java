/*
 * Stand-in for the bundled support library's ViewPager: AndroidX's ViewPager, with the adapter
 * typed as the bundled PagerAdapter.
 */
package changdu.android.support.v4.view;

import android.content.Context;
import android.util.AttributeSet;

public class ViewPager extends androidx.viewpager.widget.ViewPager {

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public PagerAdapter getAdapter() {
        return (PagerAdapter) super.getAdapter();
    }

    /** Shrunk name of getAdapter(). */
    public PagerAdapter z() {
        return getAdapter();
    }

    /** Shrunk name of getCurrentItem(). */
    public int B() {
        return getCurrentItem();
    }
}
