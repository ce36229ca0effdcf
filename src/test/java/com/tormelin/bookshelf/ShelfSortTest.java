/*
 * Robolectric tests for the shelf's sort sheet, opened as dialog 3100. The first test adds three
 * books with a run-unique suffix and picks sort panels. It then reads the adapter's order of only
 * those books: name order ignores case, and time-added order puts the newest first. The second
 * test opens the sheet through the menu and checks the chosen panel's opaque background and that
 * the chosen mark is darker than the others. order and sortBy reuse BookShelfActivityTest's layout
 * helper, so posted re-sorting runs before the order is read.
 */
package com.tormelin.bookshelf;

import static com.tormelin.zone.BookStoreActivityTest.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.ImageView;

import com.tormelin.R;
import com.tormelin.changdulib.storage.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShelfSortTest {

    /** The names of this run's books, in the order the shelf shows them (all of its items, laid out or not). */
    private static List<String> order(BookShelfActivity activity, String run) {
        // Laying out idles the main looper first, which lets a re-sort posted by the sheet finish
        // before the adapter is read.
        BookShelfActivityTest.layOut(activity);
        List<String> names = new ArrayList<>();
        for (BookshelfManager.BookshelfItem item : activity.adapter.getItems()) {
            String name = new File(item.path).getName();
            if (name.endsWith(run))
                names.add(name.substring(0, name.length() - run.length()));
        }
        return names;
    }

    private static void sortBy(BookShelfActivity activity, int panel) {
        activity.showDialog(3100);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(panel).performClick();
        dialog.dismiss();
    }

    @Test
    public void sortsByNameOrByTimeAdded() throws Exception {
        // books of other tests may stand on the shelf too: this run's books have names of their own
        String run = "-" + System.nanoTime() + ".txt";
        File dir = new File(StorageUtils.ensureSdcardAppDir());
        // The names mix case on purpose. Added as Apple, cherry, banana with 20 ms between them,
        // they sort by name as Apple, banana, cherry and newest-first as banana, cherry, Apple.
        for (String name : new String[]{"Apple", "cherry", "banana"}) {
            BookshelfManager.addBook(BookShelfActivityTest.book(dir, name + run).getAbsolutePath(), false);
            Thread.sleep(20);
        }
        BookShelfActivity activity = BookShelfActivityTest.openShelf();

        sortBy(activity, R.id.panel_sort_fname);
        assertEquals("[Apple, banana, cherry]", order(activity, run).toString());
        sortBy(activity, R.id.panel_sort_lib_time);
        assertEquals("[banana, cherry, Apple]", order(activity, run).toString());
    }

    /** Menu → Sort: the sheet has its own ground, and the chosen order's mark is filled where the others are light. */
    @Test
    public void theSortSheetHasItsGroundAndMarksTheChosenOrder() {
        BookShelfActivity activity = BookShelfActivityTest.openShelf();
        activity.findViewById(R.id.shelf_wifi_img).performClick();
        find(activity.getWindow().getDecorView(), "Sort").performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        View byName = sheet.findViewById(R.id.panel_sort_fname);
        byName.performClick();
        // Alpha 255 means the background behind the sort panel is fully opaque.
        assertEquals(255, Color.alpha(((ColorDrawable) ((View) byName.getParent()).getBackground()).getColor()));
        // Luminance runs from 0 to 1. Requiring the unchosen mark to be more than 0.5 brighter
        // than the chosen one separates a filled mark from a light one.
        assertTrue(fill(sheet.findViewById(R.id.rdo_lib_time)) - fill(sheet.findViewById(R.id.rdo_fname)) > 0.5f);
    }

    private static float fill(View mark) {
        // getCurrent picks the drawable for the mark's present state. The cast expects a
        // GradientDrawable, whose colour is read as a state list.
        return Color.luminance(((GradientDrawable) ((ImageView) mark).getDrawable().getCurrent()).getColor().getDefaultColor());
    }
}
