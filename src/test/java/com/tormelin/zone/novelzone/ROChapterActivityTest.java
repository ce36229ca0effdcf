/*
 * Checks the chapter list of an online book served by the local test server. It covers the list's
 * count, a row's shown name, which chapters count as free, and the selected look of the contents
 * and bookmark tabs. waitForChapters finds the first ListView under the decor view, then lets the
 * looper and the loader run until its adapter has rows. Both tests start the server before
 * building the activity, because loading begins during setup.
 */
package com.tormelin.zone.novelzone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.tormelin.R;
import com.tormelin.host.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ROChapterActivityTest {

    /**
     * The search is depth-first and returns the first ListView it meets, or null if the tree holds
     * none.
     */
    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = findList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    private static ListView waitForChapters(ROChapterActivity activity) throws InterruptedException {
        ListView list = findList(activity.getWindow().getDecorView());
        // The wait stops after 100 rounds of 100 ms, about ten seconds, or as soon as an adapter
        // with at least one row is set. A list that is still empty is returned as it is, so the
        // callers' asserts report the timeout.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() == 0); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        return list;
    }

    @Test
    public void listsTheChaptersOfAnOnlineBook() throws Exception {
        TestServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ROChapterActivity.class);
        // Book 1001 is the one the test server answers with twelve chapters.
        intent.putExtra("bookid", "1001");
        intent.putExtra("bookname", "The Lantern Keeper");
        intent.putExtra("siteid", "");
        ROChapterActivity activity = Robolectric.buildActivity(ROChapterActivity.class, intent).setup().get();
        ListView list = waitForChapters(activity);
        // Twelve chapters: the first three are free, the others are sold for coins (isFree() marks
        // the licensed ones).
        assertEquals(12, list.getAdapter().getCount());
        // Indexes 1 and 3 are the second and fourth chapters.
        ChapterItem second = ((ChapterListItem) list.getAdapter().getItem(1)).chapter;
        ChapterItem fourth = ((ChapterListItem) list.getAdapter().getItem(3)).chapter;
        // the row shows the chapter's name, without the four characters before it
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.name);
        assertEquals("Chapter 2", name.getText().toString().trim());
        assertFalse(second.isFree());
        assertTrue(fourth.isFree());
    }

    /** The two tabs above the list: the chosen one's background stands apart from the other's. */
    @Test
    public void theChosenTabStandsApart() throws Exception {
        TestServer.start();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ROChapterActivity.class);
        intent.putExtra("bookid", "1001");
        // Only bookid is passed here, because the tab check needs no name or site.
        ROChapterActivity activity = Robolectric.buildActivity(ROChapterActivity.class, intent).setup().get();
        // the loaded list selects the Contents tab again
        waitForChapters(activity);
        TextView contents = activity.findViewById(R.id.content_1);
        TextView bookmarks = activity.findViewById(R.id.bookmark_1);

        bookmarks.performClick();
        // The click's posted work runs before the selected states are read.
        ShadowLooper.idleMainLooper();

        assertTrue(bookmarks.isSelected());
        assertFalse(contents.isSelected());
        // getCurrent returns the drawable for the view's present state, so the two colors compared
        // are the ones showing now.
        assertNotEquals(((GradientDrawable) bookmarks.getBackground().getCurrent()).getColor(),
                ((GradientDrawable) contents.getBackground().getCurrent()).getColor());
    }
}
