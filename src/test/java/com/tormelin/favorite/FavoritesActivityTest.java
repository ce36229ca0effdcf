/*
 * Robolectric tests of FavoritesActivity, whose opening tab is chosen by the KEY_SHOW_VIEW extra.
 * The history test saves a reading record straight into the shelf database and opens TAB_0. It
 * polls until the list loads, checks the row, and expects a tap to start the text reader with the
 * book's path. The favourites test signs in, marks book 1003 as a favourite through a server
 * request, and expects TAB_2 to show its title. The last test lays out the hub, the notes list and
 * the file browser and checks the contrast of their Back controls, using pixel to render a view's
 * whole window and read one colour from it.
 */
package com.tormelin.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.tormelin.zone.BookStoreActivityTest.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.tormelin.R;
import com.tormelin.bookshelf.BookShelfActivityTest;
import com.tormelin.browser.filebrowser.FileBrowser;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.database.DatabaseManager;
import com.tormelin.favorite.model.LocalFileFavorite;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;
import com.tormelin.zone.BookStoreActivityTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @Test
    public void historyTabListsTheBooksReadAndReopensOne() throws Exception {
        // The book file is created in the app's storage directory by the shelf test's helper.
        File book = BookShelfActivityTest.book(new File(StorageUtils.ensureSdcardAppDir()), "Harbour Lights.txt");
        // what the reader records when a book is read
        LocalFileFavorite read = new LocalFileFavorite();
        read.setFilePath(book.getAbsolutePath());
        read.setModifiedTime(12);
        read.setName("");
        // The chapter id of 40 is what the row below shows as "[40%]".
        read.setChapterId(40);
        read.setCreateTime(System.currentTimeMillis());
        // The record is saved directly, so the test does not need to open and read the book first.
        DatabaseManager.getShelfDatabase().saveHistory(read);

        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent().putExtra(FavoritesActivity.KEY_SHOW_VIEW, FavoritesActivity.TAB_0)).setup().get();
        final ListView list = activity.findViewById(R.id.listView);
        // History loads asynchronously. The loop polls up to 40 rounds (50 ms of sleep plus 100 ms
        // of looper time each) and checks for a null adapter first, since the adapter may not be
        // set yet.
        for (int i = 0; i < 40 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // Only the suffix is compared, because the path's prefix is the storage directory chosen
        // at run time.
        assertTrue(((LocalFileFavorite) row.getTag()).getFilePath().endsWith("/Harbour Lights.txt"));
        assertEquals("[40%]", ((TextView) row.findViewById(R.id.percent)).getText().toString());

        // Tapping the row must start the reader with the book's path in the absolutePath extra.
        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tormelin.bookread.text.TextViewerActivity", opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("absolutePath").endsWith("Harbour Lights.txt"));
    }

    /** A book kept as a favourite on the server is listed on the hub's Favorites tab. */
    @Test
    public void favoritesTabListsTheServersFavourites() throws Exception {
        TestReader.signIn(false);
        // ActionID 3004 with Add=1 and the current session makes the server hold book 1003 as the
        // reader's favourite before the hub is opened.
        TestReader.request("ActionID=3004&BookId=1003&Add=1&Sid=" + NetWriter.getSessionID());
        FavoritesActivity hub = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent().putExtra(FavoritesActivity.KEY_SHOW_VIEW, FavoritesActivity.TAB_2)).setup().get();
        // The store test's shows helper looks for the title among the hub's views.
        assertTrue(BookStoreActivityTest.shows(hub, "The Orchard Letters"));
    }

    /**
     * The top bar's back (here the file browser's), the hub's and the notes list's show
     * the word Back, readable on their square, and the hub's and notes list's squares stand out from
     * the ground below them.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void backControlsShowBackAndStandOutFromTheirGround() {
        // visible() attaches each window so that views are laid out with real sizes; isShown and
        // the pixel reads below depend on this.
        Activity hub = Robolectric.buildActivity(FavoritesActivity.class).setup().visible().get();
        Activity notes = Robolectric.buildActivity(BookNoteEditListActivity.class,
                new Intent().putExtra(BookNoteEditListActivity.EXTRA_BOOK_NOTE_IDS, "")).setup().visible().get();
        Activity browser = Robolectric.buildActivity(FileBrowser.class).setup().visible().get();
        // Runs the pending main-looper work so all three screens finish layout before they are
        // drawn.
        shadowOf(Looper.getMainLooper()).idle();
        View hubBack = hub.findViewById(R.id.new_back);
        // The hub's Back is found by its text among the views of new_back's parent. The other two
        // screens' Back controls are found by the common_back id.
        for (View back : new View[] {find((View) hubBack.getParent(), "Back"), notes.findViewById(R.id.common_back),
                browser.findViewById(R.id.common_back)}) {
            assertTrue(back != null && back.isShown() && "Back".equals(((TextView) back).getText().toString()));
            // Pixel (1, 1) lies just inside the control's corner, on its square. The text must
            // reach 4.5:1 against that colour.
            assertTrue(ColorUtils.calculateContrast(((TextView) back).getCurrentTextColor(), pixel(back, 1, 1)) >= 4.5);
        }
        for (View back : new View[] {hubBack, notes.findViewById(R.id.common_back)}) {
            // Compares the square's inside colour with the pixel two below its bottom edge at
            // mid-width, which is the ground under it, and requires 3:1, the WCAG minimum for
            // non-text controls. For a 100 by 48 view, the second sample is (50, 50) relative to
            // the view.
            assertTrue(ColorUtils.calculateContrast(pixel(back, 1, 1), pixel(back, back.getWidth() / 2, back.getHeight() + 2)) >= 3);
        }
    }

    /** The colour drawn at (x, y) of the view, on its whole window drawn. */
    private static int pixel(View view, int x, int y) {
        // getRootView gives the top of the view tree, so the whole window is drawn and window
        // coordinates map directly to bitmap pixels. Each call redraws the window.
        View window = view.getRootView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // at holds the view's top-left corner in window coordinates, and x and y are offsets from
        // that corner.
        return drawn.getPixel(at[0] + x, at[1] + y);
    }
}
