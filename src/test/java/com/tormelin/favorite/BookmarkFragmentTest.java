package com.tormelin.favorite;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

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
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class BookmarkFragmentTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void contentsOfTheOpenBookListItsBookmarks() throws Exception {
        StringBuilder text = new StringBuilder("Chapter 1\n");
        for (int i = 0; i < 300; i++)
            text.append("Row ").append(i).append(" of the marked book runs past the page.\n");
        File txt = new File(tmp.getRoot(), "marked" + System.nanoTime() + ".txt");
        try (FileOutputStream out = new FileOutputStream(txt)) {
            out.write(text.toString().getBytes("UTF-8"));
        }
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileBrowserHelper.create(host).openFile(txt);
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        for (int i = 0; i < 200 && ((TextDraw) reader.findViewById(R.id.text_draw)).getCurrentPage() == null; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }

        // the reader's menu: add a bookmark, then open the contents with their bookmarks tab
        shadowOf(reader).clickMenuItem(1);
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        shadowOf(reader).clickMenuItem(2);
        Intent contents = shadowOf(reader).getNextStartedActivity();
        assertEquals(ChapterIdentify.class.getName(), contents.getComponent().getClassName());
        ChapterIdentify activity = Robolectric.buildActivity(ChapterIdentify.class, contents).setup().get();
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        activity.findViewById(R.id.bookmark_1).performClick();

        // the bookmarks panel is laid over the chapter list in the contents' frame
        ViewGroup frame = activity.findViewById(R.id.frame);
        View panel = frame.getChildAt(frame.getChildCount() - 1);
        ListView list = panel.findViewById(R.id.listView);
        assertEquals(View.VISIBLE, panel.findViewById(R.id.layout_has).getVisibility());
        assertEquals(1, list.getAdapter().getCount());
        FavoriteItem mark = (FavoriteItem) list.getAdapter().getView(0, null, list).getTag();
        assertEquals(txt.getAbsolutePath(), mark.getPath());
    }
}
