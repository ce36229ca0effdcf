/*
 * Stand-in for the shrunk base pager adapter of the bundled support library (class "g"):
 * hands on to AndroidX's PagerAdapter; m() is notifyDataSetChanged(), b is destroyItem.
 */
package changdu.android.support.v4.view;

import android.view.ViewGroup;

public abstract class g extends androidx.viewpager.widget.PagerAdapter {

    public void m() {
        notifyDataSetChanged();
    }

    public void b(ViewGroup container, int position, Object object) {
        super.destroyItem(container, position, object);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        b(container, position, object);
    }
}
