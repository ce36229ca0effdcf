/*
 * Tests of the hub's footprint tab (TAB_3), which lists books read and loads them from the server.
 * A footprint is made by fetching a book's chapter list (ActionID 1007) under the signed-in
 * session; then the activity is opened, and waitForRows polls its list until it holds the expected
 * count. The first test checks newest-first order, deletes a row through the long-press menu and
 * its confirm dialog, and reopens the activity to see the deletion held on the server. The second
 * clears the list through the fragment's menu handler and checks that the list is still empty
 * after a pause and resume.
 */
package com.tormelin.favorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tormelin.R;
import com.tormelin.host.TestServer;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.net.URL;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

import server.ApiServer;
import server.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class FootMarkFragmentTest {

    /**
     * The list is looked up inside R.id.frame, so the fragment's list is used. The loop polls up
     * to 100 rounds (50 ms of sleep plus 50 ms of looper time each), and the final assert reports
     * the expected and actual counts on timeout.
     */
    private static ListView waitForRows(FavoritesActivity activity, int count) throws Exception {
        ListView list = activity.findViewById(R.id.frame).findViewById(R.id.listView);
        for (int i = 0; i < 100 && list.getAdapter().getCount() != count; i++) {
            Thread.sleep(50);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        assertEquals(count, list.getAdapter().getCount());
        return list;
    }

    private static String bookName(ListView list, int row) {
        View view = list.getAdapter().getView(row, null, list);
        // Each row keeps its ProtocolData.Response_130_BookItem under the style_click_wrap_data
        // tag key.
        return ((ProtocolData.Response_130_BookItem) view.getTag(R.id.style_click_wrap_data)).bookName;
    }

    @Test
    public void footprintsOfTheServerAreListedNewestFirstAndOneCanBeRemoved() throws Exception {
        TestReader.signIn(false);
        // Takes the catalogue's first two books in the map's iteration order; the test only needs
        // two different books.
        Iterator<Catalogue.Book> books = ApiServer.catalogue.books.values().iterator();
        Catalogue.Book first = books.next(), second = books.next();
        // the reader's footprints: the chapter lists of the books read
        for (Catalogue.Book book : new Catalogue.Book[]{first, second})
            try (InputStream in = new URL(ApiServer.BASE + "?ActionID=1007&BookId=" + book.id + "&Sid=" + NetWriter.getSessionID()).openStream()) {
                // Reading the body to its end waits for the server's answer, so the footprint
                // exists before the list is loaded.
                in.readAllBytes();
            }

        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent().putExtra(FavoritesActivity.KEY_SHOW_VIEW, FavoritesActivity.TAB_3)).setup().get();
        ListView list = waitForRows(activity, 2);
        // The second book was read last, so newest-first puts it in row 0 and the first book in
        // row 1.
        assertEquals(second.name, bookName(list, 0));
        assertEquals(first.name, bookName(list, 1));

        // a long press offers to delete; confirming removes the footprint on the server (131)
        View row = list.getAdapter().getView(0, null, list);
        list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
        // The local find walks the dialog's decor view and returns the first ListView in it, which
        // is the menu.
        ListView menu = find(ShadowDialog.getLatestDialog().getWindow().getDecorView());
        // Row 0 of the menu is the delete choice, and button2 on the next dialog confirms it.
        menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        waitForRows(activity, 1);

        // A fresh activity loads from the server again, so a single remaining row shows the
        // deletion reached the server and not only the local adapter.
        FavoritesActivity again = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent().putExtra(FavoritesActivity.KEY_SHOW_VIEW, FavoritesActivity.TAB_3)).setup().get();
        assertEquals(first.name, bookName(waitForRows(again, 1), 0));
    }

    @Test
    public void clearingTheListFromTheMenuClearsTheFootprintsOnTheServer() throws Exception {
        TestReader.signIn(false);
        // a footprint: the chapter list of a book read
        Catalogue.Book book = ApiServer.catalogue.books.values().iterator().next();
        try (InputStream in = new URL(ApiServer.BASE + "?ActionID=1007&BookId=" + book.id + "&Sid=" + NetWriter.getSessionID()).openStream()) {
            in.readAllBytes();
        }

        ActivityController<FavoritesActivity> controller = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent().putExtra(FavoritesActivity.KEY_SHOW_VIEW, FavoritesActivity.TAB_3)).setup();
        FavoritesActivity activity = controller.get();
        waitForRows(activity, 1);
        TestServer.awaitAnswers();

        // the list's Clear list item, confirmed
        ((FootMarkFragment) activity.getPage(FavoritesActivity.TAB_3)).onMenuItemSelected(new RoboMenuItem(999));
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        waitForRows(activity, 0);

        // back on the page, the list is loaded again from the server
        controller.pause().resume();
        TestServer.awaitAnswers();
        waitForRows(activity, 0);
    }

    /**
     * Depth-first search that returns the first ListView in the tree, including the root itself,
     * or null when there is none.
     */
    private static ListView find(View view) {
        if (view instanceof ListView)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }
}
