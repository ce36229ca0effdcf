/*
 * Stand-in for the bundled support library's PagerAdapter: AndroidX's PagerAdapter under the
 * name the code imports.
 */
package changdu.android.support.v4.view;

public abstract class PagerAdapter extends g {
}
