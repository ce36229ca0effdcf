package com.tormelin.zone.search;

import static com.tormelin.zone.BookStoreActivityTest.shows;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.tormelin.R;
import com.tormelin.host.TestServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void showsHotWordsThenSuggestsWhileTyping() throws Exception {
        TestServer.start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertTrue(shows(search, "Salt and Circuit"));
        // the screen puts the intent's keyword (none) in the box 300 ms after it opens
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);

        ((EditText) search.findViewById(R.id.input)).setText("Quill");
        // suggestions are asked for 300 ms after the last key
        ShadowLooper.idleMainLooper(400, TimeUnit.MILLISECONDS);
        assertTrue(shows(search, search.getString(R.string.bookstore_goup)));
    }
}
