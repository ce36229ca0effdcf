/*
 * Robolectric tests that carry a real text file through the file browser into the reader, add a
 * bookmark from the reader's options menu, and open the contents screen on its bookmarks tab. The
 * helper bookmarksPanel does all of this in a fixed order: it writes the book, waits for the first
 * page, saves the bookmark (menu item 1), and only then opens the contents (menu item 2), so the
 * bookmark exists before the list is built. The first test checks that the panel lists exactly
 * that one bookmark for the file. The second checks the long-press menu's text contrast on a white
 * ground, then deletes the bookmark and expects an empty list.
 */
package com.tormelin.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.tormelin.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.TextViewerActivityTest;
import com.tormelin.bookread.text.readfile.ChapterIdentify;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.favorite.model.FavoriteItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BookmarkFragmentTest {
    /**
     * TemporaryFolder gives each test a fresh root that is deleted afterwards, so books written
     * here do not carry over between tests.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void contentsOfTheOpenBookListItsBookmarks() throws Exception {
        // The nanoTime suffix gives the file a different name on every call, so each test
        // bookmarks a path that no earlier test has used.
        File txt = new File(tmp.getRoot(), "marked" + System.nanoTime() + ".txt");
        View panel = bookmarksPanel(txt);
        ListView list = panel.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.layout_has).getVisibility());
        // Exactly one row is expected: the single bookmark that the helper added.
        assertEquals(1, list.getAdapter().getCount());
        // Passing null as convertView makes the adapter build a fresh row, and that row's tag
        // carries the FavoriteItem it shows.
        FavoriteItem mark = (FavoriteItem) list.getAdapter().getView(0, null, list).getTag();
        assertEquals(txt.getAbsolutePath(), mark.getPath());
    }

    /**
     * NATIVE graphics mode makes View.draw paint real pixels into the Bitmap, so the sampled
     * ground colour below is the drawn one.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBookmarksLongPressMenuReadsOnItsPanelAndDeletes() throws Exception {
        View panel = bookmarksPanel(new File(tmp.getRoot(), "marked" + System.nanoTime() + ".txt"));
        ListView list = panel.findViewById(R.id.listView);
        // The listener is invoked directly with position 0 and id 0 instead of a simulated touch.
        // The idle that follows lets the menu dialog show.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(0, null, list), 0, 0);
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);

        // the menu's first row ("Delete") against the panel drawn beside its words
        View top = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // The menu list is the first child of the dialog's custom area.
        ListView menu = (ListView) ((ViewGroup) top.findViewById(android.R.id.custom)).getChildAt(0);
        TextView row = (TextView) menu.getChildAt(0);
        // The bitmap is the size of the whole decor view, so coordinates from getLocationInWindow
        // index straight into it.
        Bitmap shot = Bitmap.createBitmap(top.getWidth(), top.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shot);
        canvas.drawColor(Color.WHITE); // the lightest page the see-through panel can lie on
        top.draw(canvas);
        int[] at = new int[2];
        row.getLocationInWindow(at);
        // Samples two pixels in from the row's left edge at half its height, on the ground beside
        // the text rather than on a glyph. For a row at (40, 300) that is 48 tall, the sample is
        // (42, 324).
        int ground = shot.getPixel(at[0] + 2, at[1] + row.getHeight() / 2);
        // 4.5 is the WCAG AA minimum contrast ratio for normal-size text.
        assertTrue(ColorUtils.calculateContrast(row.getCurrentTextColor(), ground) >= 4.5);

        // Choosing row 0 opens a confirmation dialog. Its button2 confirms the delete, after which
        // the adapter must hold no rows.
        menu.performItemClick(row, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertEquals(0, list.getAdapter().getCount());
    }

    /** Opens txt in the reader, adds a bookmark from its menu and opens the contents' bookmarks tab. */
    private static View bookmarksPanel(File txt) throws Exception {
        // A heading plus 300 long rows makes the book span more than one page, so the reader
        // paginates before the bookmark is taken.
        StringBuilder text = new StringBuilder("Chapter 1\n");
        for (int i = 0; i < 300; i++)
            text.append("Row ").append(i).append(" of the marked book runs past the page.\n");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write(text.toString().getBytes("UTF-8"));
        }
        // A plain host activity is needed because FileBrowserHelper starts the reader through an
        // activity. The intent it started is then used to build the reader.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileBrowserHelper.create(host).openFile(txt);
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        // Polls up to 200 rounds (20 ms of sleep plus 20 ms of looper time each) until TextDraw
        // has a current page; a bookmark added earlier would have no page to mark.
        for (int i = 0; i < 200 && ((TextDraw) reader.findViewById(R.id.text_draw)).getCurrentPage() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }

        // the reader's menu: add a bookmark, then open the contents with their bookmarks tab
        shadowOf(reader).clickMenuItem(1);
        // Ten short rounds give the bookmark save time to finish before the contents screen is
        // opened.
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        shadowOf(reader).clickMenuItem(2);
        Intent contents = shadowOf(reader).getNextStartedActivity();
        // Guards that menu item 2 started the contents screen and not some other activity.
        assertEquals(ChapterIdentify.class.getName(), contents.getComponent().getClassName());
        ChapterIdentify activity = Robolectric.buildActivity(ChapterIdentify.class, contents).setup().get();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        // Switches the contents screen from its chapter list to the bookmarks tab.
        activity.findViewById(R.id.bookmark_1).performClick();

        // the bookmarks panel is laid over the chapter list in the contents' frame
        ViewGroup frame = activity.findViewById(R.id.frame);
        // The last child is taken because the bookmarks panel is added on top of the chapter list
        // inside the frame.
        return frame.getChildAt(frame.getChildCount() - 1);
    }
}
