/*
 * Tests the file browser page in Robolectric. It covers listing a folder's books, importing all of
 * them or only picked ones into the shelf and opening them from it, the bookstore label for paths
 * through an sdcard folder, climbing up to the storage root, and the contrast of the top bar's
 * right control. Each test writes its own files under the sdcard root and builds the page on that
 * folder through EXTRA_PATH. It polls with idleUntil, since rows and imports appear after
 * background work. Helpers from the shelf and phone-binding tests make books, open the shelf and
 * tap views at their place on screen.
 */
package com.tormelin.browser.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.tormelin.R;
import com.tormelin.bookread.epub.EpubBookTest;
import com.tormelin.bookshelf.BookShelfActions;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookShelfActivityTest;
import com.tormelin.bookshelf.usergrade.PhoneBindingActivityTest;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookshelf.BookshelfManager.BookshelfItem;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.view.TabGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {

    /**
     * Checks the condition before each wait and stops once it holds or after 100 passes of 50 ms,
     * about five seconds; it never fails on time-out, leaving that to the assert that follows.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 100 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsAFolderAndImportsItsBooksWhichThenOpenFromTheShelf() throws Exception {
        File dir = new File(StorageUtils.sdcardRoot, "MyBooks");
        // One text book and one epub in the same folder; the list must hold exactly these two
        // rows.
        final File txt = BookShelfActivityTest.book(dir, "River.txt");
        final File epub = EpubBookTest.makeEpub(dir, true);

        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class,
                new Intent().putExtra(FileBrowser.EXTRA_PATH, dir.getAbsolutePath())).setup().get();
        final ListView list = browser.findViewById(R.id.list);
        // Waiting for exactly two rows keeps the loop below from reading a list that is still
        // filling.
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            String label = ((TextView) row.findViewById(R.id.name)).getText().toString();
            // Rows can show a whole path, so only the part after the last slash is compared:
            // ".../MyBooks/River.txt" gives "River.txt".
            names.add(label.substring(label.lastIndexOf('/') + 1));
        }
        assertTrue(names.toString(), names.contains("River.txt") && names.contains("novel.epub"));

        // Select all, then Import all, puts both books on the shelf; the wait ends once the
        // manager lists both paths.
        browser.findViewById(R.id.btn_select_all).performClick();
        browser.findViewById(R.id.btn_import_all).performClick();
        idleUntil(() -> BookshelfManager.isInShelf(txt.getAbsolutePath()) && BookshelfManager.isInShelf(epub.getAbsolutePath()));

        BookShelfActivity shelf = BookShelfActivityTest.openShelf();
        View txtItem = BookShelfActivityTest.item(shelf, txt);
        View epubItem = BookShelfActivityTest.item(shelf, epub);
        assertNotNull(txtItem);
        assertNotNull(epubItem);

        txtItem.performClick();
        assertEquals("com.tormelin.bookread.text.TextViewerActivity",
                shadowOf(shelf).getNextStartedActivity().getComponent().getClassName());
        // The text book's reader starts at once, but the epub's is polled because it comes after
        // the click returns.
        epubItem.performClick();
        idleUntil(() -> shadowOf(shelf).peekNextStartedActivity() != null);
        Intent opened = shadowOf(shelf).getNextStartedActivity();
        assertEquals("com.tormelin.bookread.text.TextViewerActivity", opened.getComponent().getClassName());
        // The epub opens in the same text viewer, with its file path in the absolutePath extra.
        assertEquals(epub.getAbsolutePath(), opened.getStringExtra("absolutePath"));
    }

    /** A path with "/sdcard/" inside it shows the bookstore label in place of all up to that folder. */
    @Test
    public void aPathThroughAnSdcardFolderShowsTheBookstoreLabelForItsStart() throws Exception {
        // The folder is <sdcard root>/sdcard/Shore, so its path has "/sdcard/" inside it.
        File dir = new File(StorageUtils.sdcardRoot, "sdcard/Shore");
        BookShelfActivityTest.book(dir, "Reed.txt");
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class,
                new Intent().putExtra(FileBrowser.EXTRA_PATH, dir.getAbsolutePath())).setup().get();
        final ListView list = browser.findViewById(R.id.list);
        idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
        // All of the path up to and including that inner sdcard folder becomes the bookstore
        // label, leaving "Shore/Reed.txt".
        assertEquals(browser.getString(R.string.common_label_bookStore) + "Shore/Reed.txt", name(list, 0));
    }

    /** The Phone tab's row of this file, as laid out on the screen. */
    private static View row(ListView list, File file) {
        // Only rows laid out on screen are searched, so it returns null until the file's row is
        // drawn; the match is on the end of the shown name.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString().endsWith(file.getName())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** 82.1: a tap on a file's check box picks that file alone, a second tap unpicks it, and Import imports only the picked one. */
    @Test
    public void aTapOnAFilesBoxPicksItAloneAndASecondTapUnpicksIt() throws Exception {
        File dir = new File(StorageUtils.sdcardRoot, "Picks");
        final File a = BookShelfActivityTest.book(dir, "Alder.txt");
        final File b = BookShelfActivityTest.book(dir, "Birch.txt");
        // The third book is never picked and must stay off the shelf.
        File c = BookShelfActivityTest.book(dir, "Cedar.txt");
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class,
                new Intent().putExtra(FileBrowser.EXTRA_PATH, dir.getAbsolutePath())).setup().visible().get();
        ((TabGroup) browser.findViewById(R.id.tabGroup)).getTabView(FileBrowser.TAB_PHONE).performClick();
        final ListView list = browser.findViewById(R.id.list);
        // Waits until both rows are laid out, because the taps below go to their places on screen.
        idleUntil(() -> row(list, a) != null && row(list, b) != null);
        View importButton = browser.findViewById(R.id.btn_import_all);

        // A real touch at the centre of Birch's box picks it alone, and that enables Import.
        PhoneBindingActivityTest.tap(browser, row(list, b).findViewById(R.id.checkIcon));
        assertTrue(importButton.isEnabled());
        // Two taps on Alder pick and then unpick it, leaving only Birch picked; none of these taps
        // may start an activity.
        PhoneBindingActivityTest.tap(browser, row(list, a).findViewById(R.id.checkIcon));
        PhoneBindingActivityTest.tap(browser, row(list, a).findViewById(R.id.checkIcon));
        assertNull(shadowOf(browser).getNextStartedActivity());
        importButton.performClick();
        idleUntil(() -> BookshelfManager.isInShelf(b.getAbsolutePath()));
        assertTrue(BookshelfManager.isInShelf(b.getAbsolutePath()));
        // Only the picked book is imported: Alder, unpicked, and Cedar, never picked, stay off the
        // shelf.
        assertTrue(!BookshelfManager.isInShelf(a.getAbsolutePath()) && !BookshelfManager.isInShelf(c.getAbsolutePath()));
        // The app's repeat-click guard is static: the next test's Import is not a repeat of this one.
        com.tormelin.ui.util.ActionRepeatController.reset();
    }

    /**
     * Shown name of row i, taken from a fresh row view built by the adapter, so it works for rows
     * not on screen.
     */
    private static String name(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.name)).getText().toString();
    }

    /** "Up" from the start folder lists that folder, and going on up ends at the phone's storage. */
    @Test
    public void upFromTheStartFolderListsTheFoldersAboveUpToTheStorage() throws Exception {
        // the start folder, the app folder (FileBrowser.rootPath holds the first test's run of it)
        final String start = StorageUtils.ensureSdcardAppDir();
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class,
                new Intent().putExtra(FileBrowser.EXTRA_PATH, start)).setup().get();
        ((TabGroup) browser.findViewById(R.id.tabGroup)).getTabView(FileBrowser.TAB_PHONE).performClick();
        final ListView list = browser.findViewById(R.id.list);
        final TextView title = browser.findViewById(R.id.left_text);
        View up = browser.findViewById(R.id.right_text);
        // The title is read once the list has an adapter, so a change of title marks the move one
        // folder up.
        idleUntil(() -> list.getAdapter() != null);
        String startTitle = title.getText().toString();
        up.performClick();
        // After one tap on Up, the first row of the new listing is the start folder itself.
        idleUntil(() -> !startTitle.equals(title.getText().toString()));
        assertEquals(start, name(list, 0));
        // on up by the back key ("Up" takes one tap a second)
        for (int i = 0; i < 10 && up.getVisibility() == View.VISIBLE; i++) {
            // The title is kept so the wait ends once the back key has moved the listing up; at
            // most ten presses, stopping once Up is hidden.
            String shown = title.getText().toString();
            browser.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            idleUntil(() -> !shown.equals(title.getText().toString()));
        }
        // At the top, the first row is the external storage directory.
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), name(list, 0));
    }

    /** The top bar's search control shows its word, readable on the square it is drawn on. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theSearchControlShowsItsWord() {
        // Built with no start path; only the top bar's right control is checked.
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        TextView search = browser.findViewById(R.id.right_view);
        assertTrue(search.isShown());
        assertEquals("Search", search.getText().toString());
        // The whole window is drawn, because the square behind the word can come from a parent
        // view rather than from the control.
        View window = search.getRootView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int[] at = new int[2];
        search.getLocationInWindow(at);
        // The pixel one inside the control's top-left corner stands for its background; the text
        // colour must reach 4.5:1 against it.
        assertTrue(ColorUtils.calculateContrast(search.getCurrentTextColor(), drawn.getPixel(at[0] + 1, at[1] + 1)) >= 4.5);
    }

    /** 73.5: while searching, the right control reads "Sort" at 4.5:1 or more on its square, as it is and while pressed, the two told apart. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void sortReadsInEachStateWhileSearching() throws Exception {
        // Opens the shelf and clicks its add-book tile; the file browser is then built from the
        // intent that click started.
        BookShelfActivity shelf = BookShelfActivityTest.openShelf();
        ViewGroup books = shelf.findViewById(R.id.shelf_list);
        for (int i = 0; i < books.getChildCount(); i++) {
            Object tag = books.getChildAt(i).getTag();
            if (tag instanceof BookshelfItem && BookShelfActions.isAddBook((BookshelfItem) tag)) {
                books.getChildAt(i).performClick();
            }
        }
        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class, shadowOf(shelf).getNextStartedActivity()).setup().visible().get();
        TextView right = browser.findViewById(R.id.right_view);
        // The right control starts out as Search; a click lets a query be typed and run with the
        // search button.
        right.performClick();
        ((EditText) browser.findViewById(R.id.search_content_tv)).setText("harbour");
        browser.findViewById(R.id.smart_search_btn).performClick();
        // Once the search has run, the same control is relabelled "Sort".
        idleUntil(() -> "Sort".equals(right.getText().toString()));
        assertEquals("Sort", right.getText().toString());
        int[] grounds = new int[2];
        // Draws the control unpressed, then pressed; the pixel at (1, 1) of each drawing is that
        // state's background, and each must reach 4.5:1 against the text.
        for (int pressed = 0; pressed < 2; pressed++) {
            right.setPressed(pressed == 1);
            Bitmap drawn = Bitmap.createBitmap(right.getWidth(), right.getHeight(), Bitmap.Config.ARGB_8888);
            right.draw(new Canvas(drawn));
            grounds[pressed] = drawn.getPixel(1, 1);
            assertTrue(ColorUtils.calculateContrast(right.getCurrentTextColor(), grounds[pressed]) >= 4.5);
        }
        // The two backgrounds must differ, so that a press can be seen.
        assertNotEquals(grounds[0], grounds[1]);
    }
}
