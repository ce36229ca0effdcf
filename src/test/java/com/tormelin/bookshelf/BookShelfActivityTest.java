/*
 * Robolectric tests drive the shelf screen from start to finish. Each test writes small text books
 * into the app's storage folder, registers them with BookshelfManager.addBook, then builds the
 * activity and lays out its list so that item views exist to be found. The static helpers book,
 * openShelf, layOut, items and item are reused by the other shelf tests; item finds a view by the
 * absolute path held in its BookshelfItem tag. The tests press, long-press, tap dialogs or send
 * raw touch events. They then check the list, the files on disk, the chapter database or the
 * started intent. Storage and the database keep books from earlier tests, so tests that check
 * order give their books a run-unique suffix.
 */
package com.tormelin.bookshelf;

import static com.tormelin.zone.BookStoreActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.browser.filebrowser.FileImageBrowser;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.database.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {

    /**
     * As in a new process: the shelf works on the database the app opens now. (This JVM's shelf
     * class may still hold one of an earlier test's app, while the app's other screens reopen theirs.)
     */
    @Before
    public void setUp() throws Exception {
        // setAccessible lifts Java's access check on the field, and set(null, ...) works only
        // because the field is static. If the field is renamed, getDeclaredField throws
        // NoSuchFieldException and every test here fails in setup.
        Field database = BookshelfManager.class.getDeclaredField("database");
        database.setAccessible(true);
        database.set(null, DatabaseManager.getChapterDatabase());
    }

    /**
     * Writes the same two UTF-8 lines to every book and overwrites any file of that name. mkdirs
     * comes first so that a folder that does not exist yet, such as the Stories folder below, is
     * created. The returned file's absolute path is the key the shelf and the database use.
     */
    public static File book(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("Chapter 1\nIt was a dark night.\n".getBytes("UTF-8"));
        }
        return file;
    }

    public static BookShelfActivity openShelf() {
        // setup() runs the activity through create, start and resume; the layout step afterwards
        // is what gives the list child views.
        BookShelfActivity activity = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        layOut(activity);
        return activity;
    }

    public static void layOut(BookShelfActivity activity) {
        // Idling the main looper first lets posted work, such as filling the adapter, run before
        // measuring. No window lays the list out here, so it is measured and placed at an exact
        // 1080×1920. Without that, getChildCount stays 0 and items() finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        View list = activity.findViewById(R.id.shelf_list);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }

    /** The item views of the shelf's books, by the book's file path. */
    public static List<View> items(BookShelfActivity activity) {
        ViewGroup list = activity.findViewById(R.id.shelf_list);
        List<View> items = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            Object tag = list.getChildAt(i).getTag();
            // Only children that are laid out are seen, so a book placed below the 1920 px height
            // is not returned. Special-type items and views with other tags are skipped.
            if (tag instanceof BookshelfManager.BookshelfItem && !((BookshelfManager.BookshelfItem) tag).isSpecialType())
                items.add(list.getChildAt(i));
        }
        return items;
    }

    /**
     * Returns null when no laid-out item carries the file's path; the delete tests use that null
     * to prove removal.
     */
    public static View item(BookShelfActivity activity, File file) {
        for (View view : items(activity))
            if (file.getAbsolutePath().equals(((BookshelfManager.BookshelfItem) view.getTag()).path))
                return view;
        return null;
    }

    @Test
    public void showsTheBooksAddedToItAndOpensOne() throws Exception {
        File night = book(new File(StorageUtils.ensureSdcardAppDir()), "Night Walk.txt");
        BookshelfManager.addBook(night.getAbsolutePath(), false);

        BookShelfActivity activity = openShelf();
        View item = item(activity, night);
        assertNotNull(item);
        // The shown name drops the extension: "Night Walk.txt" becomes "Night Walk".
        assertEquals("Night Walk", ((android.widget.TextView) item.findViewById(R.id.book_name)).getText().toString());

        // The tap starts the text reader, and the book's path travels in the "absolutePath" extra.
        item.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(TextViewerActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(night.getAbsolutePath(), started.getStringExtra("absolutePath"));
    }

    @Test
    public void deletingABookRemovesItFromTheShelfAndOnRequestItsFile() throws Exception {
        File dir = new File(StorageUtils.ensureSdcardAppDir());
        File keep = book(dir, "Keep.txt");
        File drop = book(dir, "Drop.txt");
        File gone = book(dir, "Gone.txt");
        for (File f : new File[]{keep, drop, gone})
            BookshelfManager.addBook(f.getAbsolutePath(), false);
        BookShelfActivity activity = openShelf();

        // long press selects the book in edit mode; delete asks, and confirming removes it
        item(activity, drop).performLongClick();
        activity.findViewById(R.id.del_books).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // button2 confirms. delete_option is left unticked here, which is why the file is still on
        // disk afterwards.
        dialog.findViewById(R.id.button2).performClick();
        // The list is laid out again because its children are rebuilt after the removal; without
        // this, item() would still see the old views.
        layOut(activity);
        assertNotNull(item(activity, keep));
        assertTrue(item(activity, drop) == null);
        assertTrue(drop.exists());

        // with the dialog's option ticked the file goes too
        item(activity, gone).performLongClick();
        activity.findViewById(R.id.del_books).performClick();
        dialog = ShadowDialog.getLatestDialog();
        // Ticking delete_option before confirming makes the same delete also remove gone's file.
        dialog.findViewById(R.id.delete_option).performClick();
        dialog.findViewById(R.id.button2).performClick();
        layOut(activity);
        assertTrue(item(activity, gone) == null);
        assertFalse(gone.exists());
        assertNotNull(item(activity, keep));
    }

    /** A book marked new, as a finished download is, leaves the shelf's shared database open for its other users. */
    @Test
    public void markingABookNewKeepsTheSharedDatabaseOpen() throws Exception {
        File fresh = book(new File(StorageUtils.ensureSdcardAppDir()), "Fresh.txt");
        // The writable handle is taken before markNew so that the same handle can be checked
        // afterwards. findByPath then shows that markNew stored a record for the path.
        SQLiteDatabase shared = DatabaseManager.getChapterDatabase().getWritableDatabase();
        BookshelfManager.markNew(fresh.getAbsolutePath());
        assertTrue(shared.isOpen());
        assertNotNull(DatabaseManager.getChapterDatabase().findByPath(fresh.getAbsolutePath()));
    }

    /** A picture picked for a book's cover (the strip's last slot) is its cover once the edit panel closes. */
    @Test
    public void aPickedPictureStaysTheBooksCover() throws Exception {
        File night = book(new File(StorageUtils.ensureSdcardAppDir()), "Cover Walk.txt");
        BookshelfManager.addBook(night.getAbsolutePath(), false);
        // The picture's content does not matter; it only has to be named cover.png in sdcardRoot,
        // where the picker's adapter lists it as a plain string.
        File picture = book(new File(StorageUtils.sdcardRoot), "cover.png");
        BookShelfActivity activity = openShelf();
        item(activity, night).performLongClick();
        // The long press selects the book in edit mode, and book_detail_text opens its edit panel.
        // In the cover strip, the first child of container_view_edit_cover, the last slot's first
        // child starts the picker for a result.
        activity.findViewById(R.id.book_detail_text).performClick();
        ViewGroup strip = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.container_view_edit_cover)).getChildAt(0);
        ((ViewGroup) strip.getChildAt(strip.getChildCount() - 1)).getChildAt(0).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        // The picker is built from the very intent the shelf started, so it gets the same extras
        // the shelf put in.
        FileImageBrowser browser = Robolectric.buildActivity(FileImageBrowser.class, pick.intent).setup().get();
        ListView pictures = (ListView) ((ViewGroup) browser.findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < pictures.getAdapter().getCount(); i++)
            if ("cover.png".equals(pictures.getAdapter().getItem(i)))
                pictures.performItemClick(null, i, i);
        // The picker's result code and intent are handed back to the shelf as if the picker had
        // finished and returned.
        shadowOf(activity).receiveResult(pick.intent, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
        // Closing the edit panel is the step after which the cover is read back from the database.
        activity.findViewById(R.id.edit_book_top).performClick();

        BookshelfManager.BookshelfItem saved = DatabaseManager.getChapterDatabase().findByPath(night.getAbsolutePath());
        assertEquals(picture.getAbsolutePath(), saved.coverUrl);
        assertEquals(6, saved.coverType); // the custom cover
    }

    /**
     * Each touch uses the current uptime as both its down time and event time. The settle that
     * follows lets the shelf's animations run before the next event.
     */
    private static void touch(BookShelfActivity activity, int action, float x, float y) throws Exception {
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
        settle(activity);
    }

    /** Lets 0.8 s pass while the shelf is laid out and drawn, as its animations need. */
    private static void settle(BookShelfActivity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // One bitmap is reused for every frame. The decor view must already have a size, which
        // visible() gives; createBitmap throws on a zero width or height.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 40 passes of 20 ms move both the real clock and the looper's clock forward by 800 ms,
        // re-laying out and drawing the whole window on each pass.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
            root.layout(0, 0, root.getWidth(), root.getHeight());
            root.draw(new Canvas(frame));
        }
    }

    /** Sorted by reading time, a book held and dragged to the third place stands there, also when the shelf is read again. */
    @Test
    public void aDraggedBookKeepsItsNewPlace() throws Exception {
        // The nanoTime suffix keeps this run's files apart from books left by other tests, for
        // example "A-123456.txt". The 20 ms pauses give the three books distinct times.
        String run = "-" + System.nanoTime() + ".txt";
        for (String name : new String[]{"A", "B", "C"}) {
            BookshelfManager.addBook(book(new File(StorageUtils.ensureSdcardAppDir()), name + run).getAbsolutePath(), false);
            Thread.sleep(20);
        }
        // visible() attaches the decor view so that it has a size and dispatched touches reach the
        // list.
        BookShelfActivity activity = Robolectric.buildActivity(BookShelfActivity.class).setup().visible().get();
        // Dialog 3100 holds the sort panels. Picking read time and then dismissing it leaves the
        // shelf sorted that way.
        activity.showDialog(3100);
        ShadowDialog.getLatestDialog().findViewById(R.id.panel_sort_read_time).performClick();
        ShadowDialog.getLatestDialog().dismiss();
        settle(activity);
        // this run's books stand together, newest first: C, B, A
        int first = activity.adapter.getItems().indexOf(DatabaseManager.getChapterDatabase().findByPath(
                new File(StorageUtils.ensureSdcardAppDir(), "C" + run).getAbsolutePath()));
        // first is C's adapter position; B and A follow at first+1 and first+2, so first+2 is the
        // third place.
        RecyclerView list = activity.findViewById(R.id.shelf_list);
        // The long press puts the shelf into the mode in which a held item can be dragged.
        list.findViewHolderForAdapterPosition(first).itemView.performLongClick();
        settle(activity);
        int[] from = new int[2], to = new int[2];
        View c = list.findViewHolderForAdapterPosition(first).itemView;
        c.getLocationOnScreen(from);
        list.findViewHolderForAdapterPosition(first + 2).itemView.getLocationOnScreen(to);
        // The drop point starts from the third item's left edge, moves back by 0.45 of an item's
        // width and adds 10 px. With a 300 px item at x=700, that gives 700−135+10=575. After the
        // drop, C stands third: [B, A, C].
        float x = to[0] - 0.45f * c.getWidth() + 10, y = to[1] + 10;

        touch(activity, MotionEvent.ACTION_DOWN, from[0] + 10, from[1] + 10);
        touch(activity, MotionEvent.ACTION_MOVE, x, y);
        touch(activity, MotionEvent.ACTION_MOVE, x, y);
        touch(activity, MotionEvent.ACTION_UP, x, y);
        assertEquals("[B, A, C]", order(activity, run));
        // Reading the shelf again from storage and getting the same order shows that the new place
        // was saved, not just shown.
        activity.getPresenter().reloadShelf();
        assertEquals("[B, A, C]", order(activity, run));
    }

    /**
     * Keeps only this run's books and strips the suffix, so "B-123.txt" becomes "B". The order is
     * the adapter's, including items that are not laid out.
     */
    private static String order(BookShelfActivity activity, String run) {
        List<String> names = new ArrayList<>();
        for (BookshelfManager.BookshelfItem item : activity.adapter.getItems())
            if (item.path.endsWith(run))
                names.add(new File(item.path).getName().replace(run, ""));
        return names.toString();
    }

    /** The shelf's menu button shows, opens the menu and closes it again, turning back as it hides. */
    @Test
    public void menuButtonOpensAndHidesTheMenu() {
        BookShelfActivity activity = Robolectric.buildActivity(BookShelfActivity.class).setup().visible().get();
        layOut(activity);
        ImageView menuButton = activity.findViewById(R.id.shelf_wifi_img);
        // A width above 0 shows that the button is laid out on screen, not just present in the
        // tree.
        assertTrue(menuButton.getWidth() > 0);
        assertNotNull(menuButton.getDrawable());
        menuButton.performClick();
        assertTrue(activity.isMenuShowing());
        menuButton.performClick();
        assertFalse(activity.isMenuShowing());
        // An animation is still attached after the second tap; that animation is the turn back as
        // the menu hides.
        assertNotNull(menuButton.getAnimation());
    }

    /** A folder's title is drawn in a colour that shows, and its worded Up button leads back to the root. */
    @Test
    public void aFolderShowsItsTitleAndGoesUp() throws Exception {
        File folder = new File(StorageUtils.ensureSdcardAppDir(), "Stories");
        book(folder, "Tale.txt");
        // The folder itself is the shelf item. Tapping it opens the folder and lists Tale.txt
        // inside.
        BookshelfManager.addBook(folder.getAbsolutePath(), false);
        BookShelfActivity activity = Robolectric.buildActivity(BookShelfActivity.class).setup().visible().get();
        layOut(activity);
        item(activity, folder).performClick();
        layOut(activity);
        TextView title = activity.findViewById(R.id.label_top);
        assertEquals("Stories", title.getText().toString());
        // A zero alpha would leave the title invisible whatever its RGB, so the check is on alpha
        // alone.
        assertNotEquals(0, Color.alpha(title.getCurrentTextColor()));
        Button up = activity.findViewById(R.id.btn_uplevel);
        assertEquals("Up", up.getText().toString());
        up.performClick();
        layOut(activity);
        // After going up, the Up button is GONE and the folder item is back at the root.
        assertEquals(View.GONE, up.getVisibility());
        assertNotNull(item(activity, folder));
    }

    /** Menu → Manage: the bottom bar's move control reads Move. */
    @Test
    public void manageOffersMove() {
        BookShelfActivity activity = openShelf();
        activity.findViewById(R.id.shelf_wifi_img).performClick();
        // find, imported from the store activity's tests, looks a view up by its text under the
        // given root.
        find(activity.getWindow().getDecorView(), "Manage").performClick();
        assertTrue(find(activity.findViewById(R.id.shelf_edit_panel), "Move").isShown());
    }

    /** The top bar's buttons show their words Search and Menu; a tap on the word Menu opens the menu. */
    @Test
    public void theTopBarButtonsShowTheirWords() throws Exception {
        BookShelfActivity activity = Robolectric.buildActivity(BookShelfActivity.class).setup().visible().get();
        View bar = activity.findViewById(R.id.panel_btn_sync);
        assertTrue(find(bar, "Search").isShown());
        assertEquals("Menu", activity.findViewById(R.id.shelf_wifi_img).getContentDescription());
        int[] at = new int[2];
        find(bar, "Menu").getLocationOnScreen(at);
        // The taps land 5 px inside the Menu word's view and go through the activity's touch
        // dispatch, so the hit-testing is checked rather than calling performClick.
        touch(activity, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5);
        touch(activity, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5);
        assertTrue(find(activity.getWindow().getDecorView(), "Sort").isShown());
    }
}
