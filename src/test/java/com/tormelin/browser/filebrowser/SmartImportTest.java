/*
 * Drives the file browser under Robolectric against files written to the emulated external
 * storage. One test lets the smart scan find books and imports them all into the bookshelf; the
 * other runs a search by name. Both tests start the activity, act on its views and then poll,
 * idling the main looper between short sleeps, because the results arrive asynchronously.
 */
package com.tormelin.browser.filebrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookshelf.BookshelfManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class SmartImportTest {

    /**
     * Creates the folder if needed and writes a file of size bytes, all 'a', so its length alone
     * decides whether the scan takes it for a book.
     */
    private static File file(File dir, String name, int size) throws Exception {
        dir.mkdirs();
        File f = new File(dir, name);
        byte[] text = new byte[size];
        Arrays.fill(text, (byte) 'a');
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text);
        }
        return f;
    }

    @Test
    public void findsRecentBooksOnTheDeviceAndImportsThemAll() throws Exception {
        // The scan starts without any click, so the permission and the mounted state are set
        // before the activity is built.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File root = Environment.getExternalStorageDirectory();
        // The 12 KB file sits one folder deeper than the 20 KB one, so finding both shows the scan
        // descends into subfolders and that its size floor lies above 100 bytes and at most 12 KB.
        File novel = file(new File(root, "Novels"), "Long Road.txt", 20 * 1024);
        File nested = file(new File(root, "Novels/Old"), "Winter.txt", 12 * 1024);
        File tiny = file(new File(root, "Novels"), "note.txt", 100);
        File cached = file(new File(root, "cache"), "Cached.txt", 20 * 1024);

        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class).setup().get();
        android.widget.ListView found = browser.findViewById(R.id.list_smart);
        // Polls up to 100 times, about five seconds, until the scan lists at least the two
        // expected books; idling the looper delivers results posted back to the main thread.
        for (int i = 0; i < 100 && found.getAdapter().getCount() < 2; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        browser.findViewById(R.id.btn_select_all_smart).performClick();
        browser.findViewById(R.id.btn_import_all_smart).performClick();
        // The import is asynchronous too, so it polls until the first book reaches the shelf
        // before checking all four.
        for (int i = 0; i < 100 && !BookshelfManager.isInShelf(novel.getAbsolutePath()); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(BookshelfManager.isInShelf(novel.getAbsolutePath()));
        assertTrue(BookshelfManager.isInShelf(nested.getAbsolutePath()));
        // too small to be a book, and a cache folder is not searched
        assertFalse(BookshelfManager.isInShelf(tiny.getAbsolutePath()));
        assertFalse(BookshelfManager.isInShelf(cached.getAbsolutePath()));
    }

    /** Search by name looks through the phone's storage volumes and lists the book found there. */
    @Test
    public void searchByNameFindsABookOnTheStorage() throws Exception {
        File book = file(new File(Environment.getExternalStorageDirectory(), "Books"), "Harbour Lights.txt", 20 * 1024);

        FileBrowser browser = Robolectric.buildActivity(FileBrowser.class).setup().get();
        browser.findViewById(R.id.right_view).performClick();
        ((EditText) browser.findViewById(R.id.search_content_tv)).setText("harbour");
        // The query "harbour" is lower case while the file name is capitalised, so the name match
        // ignores case.
        browser.findViewById(R.id.smart_search_btn).performClick();
        // the tabs give way to the results once the search is done
        for (int i = 0; i < 100 && browser.findViewById(R.id.tabGroup).getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        ListView list = browser.findViewById(R.id.list);
        // Exactly one hit is listed, and its name view shows the book's absolute path rather than
        // the bare file name.
        assertEquals(1, list.getAdapter().getCount());
        TextView name = list.getAdapter().getView(0, null, list).findViewById(R.id.name);
        assertEquals(book.getAbsolutePath(), name.getText().toString());
    }
}
