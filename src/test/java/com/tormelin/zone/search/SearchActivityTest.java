/*
 * Drives the search screens against the local test server. One test opens SearchActivity, waits
 * for its hot words, then types a keyword and advances the looper past the 300 ms delays so that
 * suggestions appear. Another hands SearchFilterActivity a hand-built NdSearchFilterData in the
 * intent, picks one option and reads the filter data back from the result. The last checks each
 * catalogue book name shown as a hot word for text-on-background contrast.
 */
package com.tormelin.zone.search;

import static com.tormelin.zone.BookStoreActivityTest.find;
import static com.tormelin.zone.BookStoreActivityTest.shows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;

import android.widget.EditText;
import android.widget.TextView;

import androidx.core.graphics.ColorUtils;

import com.tormelin.R;
import com.tormelin.host.TestServer;
import com.tormelin.netprotocol.NdDataConst;
import com.tormelin.netprotocol.NdSearchFilterData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import server.ApiServer;
import server.Catalogue;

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
        // The bookstore_goup string appearing is what this test takes as the sign that suggestions
        // were shown.
        assertTrue(shows(search, search.getString(R.string.bookstore_goup)));
    }

    /** The filter screen shows the filters handed to it with the results; OK hands back the one chosen. */
    @Test
    public void theFilterScreenHandsBackTheChosenFilter() throws Exception {
        TestServer.start();
        NdSearchFilterData data = new NdSearchFilterData(null);
        data.resultState = 10000;
        NdSearchFilterData.SearchFilter filter = new NdSearchFilterData.SearchFilter();
        filter.title = "Category";
        filter.displayModel = NdDataConst.DisplayModel.BLOCK;
        filter.selectModel = NdDataConst.SelectModel.RADIO;
        filter.searchFilterInfos = new ArrayList<>();
        // The second argument is a count shown after the title: Mystery with "1" appears as
        // "Mystery (1)" in the check below.
        filter.searchFilterInfos.add(new NdSearchFilterData.SearchFilterInfo("Fantasy", "2", "category=Fantasy"));
        filter.searchFilterInfos.add(new NdSearchFilterData.SearchFilterInfo("Mystery", "1", "category=Mystery"));
        data.searchFilters = new ArrayList<>();
        data.searchFilters.add(filter);
        // The filter data goes in under args_filter, the same key under which the chosen filters
        // come back in the result intent.
        Intent open = new Intent(RuntimeEnvironment.getApplication(), SearchFilterActivity.class)
                .putExtra("url", ApiServer.BASE + "?ActionID=5001&keyword=Quill").putExtra("args_filter", data);
        SearchFilterActivity screen = Robolectric.buildActivity(SearchFilterActivity.class, open).setup().get();
        assertTrue(shows(screen, "Mystery (1)"));
        // find, from BookStoreActivityTest, returns the view showing this text; clicking it
        // chooses that option before OK is pressed.
        find(screen.getWindow().getDecorView(), "Mystery (1)").performClick();
        screen.findViewById(R.id.btn_confirm).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        NdSearchFilterData chosen = (NdSearchFilterData) shadowOf(screen).getResultIntent().getSerializableExtra("args_filter");
        // Index 1 is Mystery, the option clicked, so its isSelected flag must be set in the
        // returned data.
        assertTrue(chosen.searchFilters.get(0).searchFilterInfos.get(1).isSelected);
    }

    /** Each hot search word reads on its ground (contrast 4.5:1 or more). */
    @Test
    public void hotWordsReadOnTheirGround() throws Exception {
        TestServer.start();
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        assertTrue(shows(search, "Salt and Circuit"));
        // Each book name in the server's catalogue must be found as a word inside the hot
        // container.
        for (Catalogue.Book book : ApiServer.catalogue.books.values()) {
            TextView word = (TextView) find(search.findViewById(R.id.hot), book.name);
            // The word's background is a layer list; its bg_tag layer is the filled shape whose
            // colour is the ground the text sits on.
            GradientDrawable ground = (GradientDrawable) ((LayerDrawable) word.getBackground()).findDrawableByLayerId(R.id.bg_tag);
            // 4.5:1 is the WCAG minimum for normal text; the book name is the failure message, so
            // a failing word is named.
            assertTrue(book.name, ColorUtils.calculateContrast(word.getCurrentTextColor(), ground.getColor().getDefaultColor()) >= 4.5);
        }
    }
}
