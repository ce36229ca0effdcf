package com.tormelin.favorite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.bookshelf.BookShelfActivityTest;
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

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FavoritesActivityTest {

    @Test
    public void historyTabListsTheBooksReadAndReopensOne() throws Exception {
        File book = BookShelfActivityTest.book(new File(StorageUtils.ensureSdcardAppDir()), "Harbour Lights.txt");
        // what the reader records when a book is read
        LocalFileFavorite read = new LocalFileFavorite();
        read.setFilePath(book.getAbsolutePath());
        read.setModifiedTime(12);
        read.setName("");
        read.setChapterId(40);
        read.setCreateTime(System.currentTimeMillis());
        DatabaseManager.getShelfDatabase().saveHistory(read);

        FavoritesActivity activity = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent().putExtra(FavoritesActivity.KEY_SHOW_VIEW, FavoritesActivity.TAB_0)).setup().get();
        final ListView list = activity.findViewById(R.id.listView);
        for (int i = 0; i < 40 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        }
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(((LocalFileFavorite) row.getTag()).getFilePath().endsWith("/Harbour Lights.txt"));
        assertEquals("[40%]", ((TextView) row.findViewById(R.id.percent)).getText().toString());

        list.performItemClick(row, 0, 0);
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.tormelin.bookread.text.TextViewerActivity", opened.getComponent().getClassName());
        assertTrue(opened.getStringExtra("absolutePath").endsWith("Harbour Lights.txt"));
    }

    /** O7: a book kept as a favourite on the server is listed on the hub's Favorites tab. */
    @Test
    public void favoritesTabListsTheServersFavourites() throws Exception {
        TestReader.signIn(false);
        TestReader.request("ActionID=3004&BookId=1003&Add=1&Sid=" + NetWriter.getSessionID());
        FavoritesActivity hub = Robolectric.buildActivity(FavoritesActivity.class,
                new Intent().putExtra(FavoritesActivity.KEY_SHOW_VIEW, FavoritesActivity.TAB_2)).setup().get();
        assertTrue(BookStoreActivityTest.shows(hub, "The Orchard Letters"));
    }
}
