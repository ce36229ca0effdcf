/*
 * Hands OpenFileActivity a VIEW intent in three ways: a file that exists, a file that does not,
 * and a server book link the server does not have. Only the first starts an activity,
 * TextViewerActivity with FROM_THE_OUTSIDE_EXTRA set; all three finish the opener.
 */
package com.tormelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.tormelin.host.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class OpenFileActivityTest {

    @Test
    public void opensABookHandedInFromOutside() throws Exception {
        // Written to the app's files directory so the file URI points at a real, readable file.
        File book = new File(RuntimeEnvironment.getApplication().getFilesDir(), "story.txt");
        try (FileWriter out = new FileWriter(book)) {
            out.write("Chapter 1\nOnce upon a time.\n");
        }
        OpenFileActivity open = Robolectric.buildActivity(OpenFileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(book))).setup().get();
        Intent reader = shadowOf(open).getNextStartedActivity();
        assertEquals("com.tormelin.bookread.text.TextViewerActivity", reader.getComponent().getClassName());
        assertTrue(reader.getBooleanExtra(OpenFileActivity.FROM_THE_OUTSIDE_EXTRA, false));
        assertTrue(open.isFinishing());

        // Same directory as the book, but this file is never created.
        OpenFileActivity missing = Robolectric.buildActivity(OpenFileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(new File(book.getParent(), "gone.txt")))).setup().get();
        assertNull(shadowOf(missing).getNextStartedActivity());
        assertTrue(missing.isFinishing());

        // A book link to a file the server doesn't have opens nothing either.
        TestServer.start();
        // ApiServer.BASE plus a book path the server does not have; the server was started just
        // before so the request can be answered.
        OpenFileActivity notFound = Robolectric.buildActivity(OpenFileActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse(ApiServer.BASE + "books/missing.txt"))).setup().get();
        assertNull(shadowOf(notFound).getNextStartedActivity());
        assertTrue(notFound.isFinishing());
    }
}
