/*
 * Stand-in for the shrunk base pager adapter of the bundled support library (class "g"):
 * hands on to AndroidX's PagerAdapter; m() is notifyDataSetChanged().
 */
package changdu.android.support.v4.view;

public abstract class g extends androidx.viewpager.widget.PagerAdapter {

    public void m() {
        notifyDataSetChanged();
    }
}
