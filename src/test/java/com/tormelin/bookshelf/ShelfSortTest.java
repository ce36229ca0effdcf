package com.tormelin.bookshelf;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.view.View;

import com.tormelin.R;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.database.DatabaseManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShelfSortTest {

    private static List<String> order(BookShelfActivity activity) {
        BookShelfActivityTest.layOut(activity);
        List<String> names = new ArrayList<>();
        for (View item : BookShelfActivityTest.items(activity)) {
            String name = new File(((BookshelfManager.BookshelfItem) item.getTag()).path).getName();
            if (name.matches("(?i)(apple|banana|cherry)\\.txt"))
                names.add(name);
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
        // the shelf's database outlives a test in this JVM: start from an empty shelf
        List<BookshelfManager.BookshelfItem> left = DatabaseManager.getChapterDatabase().getAllItems();
        for (BookshelfManager.BookshelfItem item : left == null ? new ArrayList<BookshelfManager.BookshelfItem>() : left)
            BookshelfManager.removeItem(item.path, true);
        File dir = new File(StorageUtils.ensureSdcardAppDir());
        for (String name : new String[]{"Apple.txt", "cherry.txt", "banana.txt"}) {
            BookshelfManager.addBook(BookShelfActivityTest.book(dir, name).getAbsolutePath(), false);
            Thread.sleep(20);
        }
        BookShelfActivity activity = BookShelfActivityTest.openShelf();

        sortBy(activity, R.id.panel_sort_fname);
        assertEquals("[Apple.txt, banana.txt, cherry.txt]", order(activity).toString());
        sortBy(activity, R.id.panel_sort_lib_time);
        assertEquals("[banana.txt, cherry.txt, Apple.txt]", order(activity).toString());
    }
}
