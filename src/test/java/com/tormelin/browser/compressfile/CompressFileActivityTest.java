/*
 * Builds a zip holding two text entries and one image, opens it in the compressed-file page, and
 * checks that the list shows only the two text entries and that a click on the first row opens the
 * text reader on that entry. The list is found by walking the view tree rather than by id. The
 * reader's start is polled because it can arrive after the click returns.
 */
package com.tormelin.browser.compressfile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tormelin.changdulib.storage.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class CompressFileActivityTest {

    /**
     * Depth-first search of the view tree for the first ListView whose adapter has at least one
     * row; returns null when no such list exists.
     */
    private static ListView chapterList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null && ((ListView) view).getAdapter().getCount() > 0)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = chapterList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void listsTheTextEntriesOfAZipAndOpensOneInTheReader() throws Exception {
        File zip = new File(StorageUtils.ensureSdcardAppDir(), "stories.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // Entries are written as 10.txt, cover.jpg, 2.txt; row 0 later opens 2.txt, so the
            // page does not list them in archive order.
            for (String name : new String[]{"10.txt", "cover.jpg", "2.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                out.write(("Text of " + name).getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        CompressFileActivity activity = Robolectric.buildActivity(CompressFileActivity.class,
                new Intent().putExtra("compressfilepath", zip.getAbsolutePath())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = chapterList(activity.getWindow().getDecorView());
        assertNotNull(list);
        // Two rows out of three entries: cover.jpg is left out and only the .txt entries are
        // listed.
        assertEquals(2, list.getAdapter().getCount());

        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent read = null;
        // Polls up to 60 times at 50 ms, about three seconds, until the activity has started
        // another one.
        for (int i = 0; i < 60 && (read = shadowOf(activity).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull(read);
        assertEquals("com.tormelin.bookread.text.TextViewerActivity", read.getComponent().getClassName());
        assertEquals(zip.getAbsolutePath(), read.getStringExtra("compressFileAbsolutePath"));
        assertEquals("2.txt", read.getStringExtra("chapterName"));
    }
}
