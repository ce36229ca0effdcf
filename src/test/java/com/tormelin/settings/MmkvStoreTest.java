/*
 * Writes four value types through an MmkvStore named "setting", reads them back through a second
 * store of the same name, and checks that a store with another name does not see them.
 */
package com.tormelin.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MmkvStoreTest {

    @Test
    public void valuesPersistPerStoreName() {
        Application app = RuntimeEnvironment.getApplication();
        // MMKV is initialized with the application before any MmkvStore is built.
        MMKV.initialize(app);
        KvStore store = new MmkvStore(app, "setting");
        // This first check assumes the store starts without the key, so a value left over from an
        // earlier run fails it.
        assertFalse(store.contains("lastVisitPage"));
        store.putInt("lastVisitPage", 3);
        store.putString("adinfo", "x");
        store.putLong("firstAd_time", 99L);
        store.putBoolean("needDefaultBook", true);

        KvStore again = new MmkvStore(app, "setting");
        assertTrue(again.contains("lastVisitPage"));
        assertEquals(3, again.getInt("lastVisitPage", 0));
        assertEquals("x", again.getString("adinfo", null));
        assertEquals(99L, again.getLong("firstAd_time", 0L));
        assertTrue(again.getBoolean("needDefaultBook", false));

        assertFalse(new MmkvStore(app, "other").contains("lastVisitPage"));
    }
}
