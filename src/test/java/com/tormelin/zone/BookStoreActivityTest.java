/*
 * Exercises the book store and two screens reached from it, against the local test server that is
 * started before each test. shows polls the whole view tree for a text while the main looper and
 * loader threads run. contains does a depth-first substring search, and find does a depth-first
 * exact match that returns the view. tapShows clicks a channel tab, then waits until the page at
 * the pager's scroll offset holds the expected text. shows is also imported by
 * RewardListActivityTest.
 */
package com.tormelin.zone;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.common.view.AutoScrollViewPager;

import com.tormelin.host.TestServer;
import com.tormelin.zone.search.SearchActivity;
import com.tormelin.zone.style.StyleActivity;
import com.tormelin.zone.style.StyleActivityTest;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class BookStoreActivityTest {

    @Before
    public void startServer() throws Exception {
        // Each activity starts loading during setup, so the server must already be running.
        TestServer.start();
    }

    /** Lets the loader threads and the main looper run until the screen shows the text. */
    public static boolean shows(Activity activity, String text) throws InterruptedException {
        // This runs up to 100 rounds of 100 ms, about ten seconds, and returns false rather than
        // failing, so the callers do the asserting.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (contains(activity.getWindow().getDecorView(), text)) {
                return true;
            }
            Thread.sleep(100);
        }
        return false;
    }

    public static boolean contains(View view, String text) {
        // Any substring of any TextView's text matches, including the text of TextView subclasses
        // such as buttons.
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                if (contains(group.getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void storeShowsItsChannelsAndBooks() throws Exception {
        Activity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        assertTrue(shows(store, "Featured"));
        // The first wait finds a channel name and this one a book title, so both the tabs and the
        // content have loaded.
        assertTrue(shows(store, "A Quiet Murder in Fenwick"));
    }

    /** 70.7: the store's banner turns to its next page by itself, every few seconds. */
    @Test
    public void storesBannerTurnsByItself() throws Exception {
        Activity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        assertTrue(shows(store, "A Quiet Murder in Fenwick"));
        AutoScrollViewPager banner = (AutoScrollViewPager) StyleActivityTest.find(store.getWindow().getDecorView(), AutoScrollViewPager.class, null);
        int shown = banner.getPagerView().getCurrentItem();
        // Moving the looper clock four seconds runs the banner's timed page turn without a real
        // wait.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        assertNotEquals(shown, banner.getPagerView().getCurrentItem());
    }

    /** A tapped channel's page is the one the pager shows: its view is attached where the pager is. */
    @Test
    public void tappedChannelShowsItsPage() throws Exception {
        Activity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        assertTrue(shows(store, "A Quiet Murder in Fenwick"));
        assertTrue(tapShows(store, "Featured", "New and notable"));
        assertTrue(tapShows(store, "Mystery", "Mystery"));
    }

    private static boolean tapShows(Activity store, String channel, String text) throws InterruptedException {
        // The view holding the channel's name may not take clicks, so the loop climbs to the
        // nearest ancestor that has a click listener.
        View tab = find(store.findViewById(R.id.top_table_group), channel);
        while (!tab.hasOnClickListeners()) {
            tab = (View) tab.getParent();
        }
        tab.performClick();
        ViewGroup pager = store.findViewById(R.id.viewPager);
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            for (int c = 0; c < pager.getChildCount(); c++) {
                View page = pager.getChildAt(c);
                // A page counts as shown only when its left edge equals the pager's scroll offset,
                // so a match on a page merely attached beside it is ignored.
                if (page.getLeft() == pager.getScrollX() && find(page, text) != null) {
                    return true;
                }
            }
            Thread.sleep(100);
        }
        return false;
    }

    public static View find(View view, String text) {
        // Unlike contains, the whole text must be equal, and the first match in depth-first order
        // is returned.
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void styleActivityShowsABookPage() throws Exception {
        Intent page = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class);
        // The page link wraps an API request for book 1002 inside a readbyte action.
        page.putExtra("code_visit_url", "ndaction:readbyte(" + ApiServer.BASE + "?ActionID=8001&BookId=1002)");
        Activity activity = Robolectric.buildActivity(StyleActivity.class, page).setup().get();
        assertTrue(shows(activity, "Salt and Circuit"));
        // the top bar (its right panel one row) covers none of the book's head
        int[] bar = new int[2];
        int[] cover = new int[2];
        activity.findViewById(R.id.topBar).getLocationOnScreen(bar);
        activity.findViewById(R.id.cover).getLocationOnScreen(cover);
        // The bar's bottom edge must not pass the cover's top; for example, a bar at y 0 with
        // height 48 needs the cover at y 48 or more.
        assertTrue(bar[1] + activity.findViewById(R.id.topBar).getHeight() <= cover[1]);
    }

    @Test
    public void searchFindsABookByName() throws Exception {
        Activity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        ((EditText) search.findViewById(R.id.input)).setText("Fenwick");
        // The right-hand control starts the search for the typed name.
        search.findViewById(R.id.right).performClick();
        assertTrue(shows(search, "A Quiet Murder in Fenwick"));
    }
}
