// Stand-in for the image-loading library the app calls by shrunk names (package c.g.a):
// a list scroll listener that pauses loading while the list scrolls (and/or flings), passing the
// events on to the app's own listener.
package c.g.a.c.r;

import android.widget.AbsListView;

public class d_2 implements AbsListView.OnScrollListener {
    private final c.g.a.c.f_2 loader;
    private final boolean pauseOnScroll;
    private final boolean pauseOnFling;
    private final AbsListView.OnScrollListener listener;

    public d_2(c.g.a.c.f_2 loader, boolean pauseOnScroll, boolean pauseOnFling, AbsListView.OnScrollListener listener) {
        this.loader = loader;
        this.pauseOnScroll = pauseOnScroll;
        this.pauseOnFling = pauseOnFling;
        this.listener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int state) {
        if (state == SCROLL_STATE_IDLE) {
            loader.V();
        } else if ((state == SCROLL_STATE_TOUCH_SCROLL && pauseOnScroll) || (state == SCROLL_STATE_FLING && pauseOnFling)) {
            loader.U();
        }
        if (listener != null) {
            listener.onScrollStateChanged(view, state);
        }
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        if (listener != null) {
            listener.onScroll(view, first, visible, total);
        }
    }
}
