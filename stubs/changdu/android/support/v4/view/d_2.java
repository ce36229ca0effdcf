/*
 * Stand-in for the shrunk recycling pager adapter of the bundled support library (class "d"):
 * the shrunk callbacks map onto AndroidX's PagerAdapter: f = getCount, k = instantiateItem,
 * b = destroyItem, l = isViewFromObject, r = setPrimaryItem, g = getItemPosition; z is the real item count (a looping
 * adapter reports more pages than items), A maps a page to its item, d caches views by item.
 * As the recycler it stands for, a cached view stays attached while any live page shows it.
 */
package changdu.android.support.v4.view;

import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;

public abstract class d_2 extends PagerAdapter {

    protected final SparseArray<View> d = new SparseArray<View>();

    private final java.util.Map<Object, Integer> live = new java.util.IdentityHashMap<Object, Integer>();

    public abstract int f();

    public abstract Object k(ViewGroup container, int position);

    public int z() {
        return f();
    }

    public int A(int position) {
        int count = z();
        return count > 0 ? position % count : position;
    }

    public void b(ViewGroup container, int position, Object object) {
        if (object instanceof View) {
            container.removeView((View) object);
        }
    }

    public boolean l(View view, Object object) {
        return view == object;
    }

    public int g(Object object) {
        return super.getItemPosition(object);
    }

    @Override
    public int getItemPosition(Object object) {
        return g(object);
    }

    public void r(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public final int getCount() {
        return f();
    }

    @Override
    public final Object instantiateItem(ViewGroup container, int position) {
        Object item = k(container, position);
        if (item != null) {
            live.merge(item, 1, Integer::sum);
        }
        if (item instanceof View && ((View) item).getParent() == null) {
            container.addView((View) item);
        }
        return item;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Integer pages = object != null ? live.get(object) : null;
        if (pages != null && pages > 1) {
            live.put(object, pages - 1);
            return;
        }
        live.remove(object);
        b(container, position, object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return l(view, object);
    }

    @Override
    public final void setPrimaryItem(ViewGroup container, int position, Object object) {
        r(container, position, object);
    }
}
