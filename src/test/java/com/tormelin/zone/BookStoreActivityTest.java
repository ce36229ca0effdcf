package com.tormelin.zone;

import static org.junit.Assert.assertNotNull;

import com.tormelin.R;
import com.tormelin.zone.search.SearchActivity;
import com.tormelin.zone.style.StyleActivity;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BookStoreActivityTest {

    @Test
    public void storeStylePageAndSearchOpen() {
        BookStoreActivity store = Robolectric.buildActivity(BookStoreActivity.class).setup().get();
        assertNotNull(store.findViewById(R.id.input));

        Intent page = new Intent(RuntimeEnvironment.getApplication(), StyleActivity.class);
        page.putExtra("code_visit_url", "ndaction:readbyte(https://127.0.0.1:8765/?ActionID=8001&PageID=home)");
        assertNotNull(Robolectric.buildActivity(StyleActivity.class, page).setup().get());

        assertNotNull(Robolectric.buildActivity(SearchActivity.class).setup().get());
    }
}
