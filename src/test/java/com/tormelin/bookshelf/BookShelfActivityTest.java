package com.tormelin.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.tormelin.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.changdulib.storage.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BookShelfActivityTest {

    public static File book(File dir, String name) throws Exception {
        dir.mkdirs();
        File file = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write("Chapter 1\nIt was a dark night.\n".getBytes("UTF-8"));
        }
        return file;
    }

    public static BookShelfActivity openShelf() {
        BookShelfActivity activity = Robolectric.buildActivity(BookShelfActivity.class).setup().get();
        layOut(activity);
        return activity;
    }

    public static void layOut(BookShelfActivity activity) {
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
            if (tag instanceof BookshelfManager.BookshelfItem && !((BookshelfManager.BookshelfItem) tag).isSpecialType())
                items.add(list.getChildAt(i));
        }
        return items;
    }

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
        assertEquals("Night Walk", ((android.widget.TextView) item.findViewById(R.id.book_name)).getText().toString());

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
        dialog.findViewById(R.id.button2).performClick();
        layOut(activity);
        assertNotNull(item(activity, keep));
        assertTrue(item(activity, drop) == null);
        assertTrue(drop.exists());

        // with the dialog's option ticked the file goes too
        item(activity, gone).performLongClick();
        activity.findViewById(R.id.del_books).performClick();
        dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.delete_option).performClick();
        dialog.findViewById(R.id.button2).performClick();
        layOut(activity);
        assertTrue(item(activity, gone) == null);
        assertFalse(gone.exists());
        assertNotNull(item(activity, keep));
    }

    /** The shelf's menu button opens the menu and closes it again, turning back as it hides. */
    @Test
    public void menuButtonOpensAndHidesTheMenu() {
        BookShelfActivity activity = openShelf();
        View menuButton = activity.findViewById(R.id.shelf_wifi_img);
        menuButton.performClick();
        assertTrue(activity.isMenuShowing());
        menuButton.performClick();
        assertFalse(activity.isMenuShowing());
        assertNotNull(menuButton.getAnimation());
    }
}
