/*
 * Checks that clearing the cache from the settings screen deletes files under the writable temp
 * folder. The test writes a cache file, opens ClearCacheActivity through the SettingAll row,
 * confirms, and then waits for the file to go.
 */
package com.tormelin.setting;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.tormelin.R;
import com.tormelin.changdulib.storage.StorageUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class ClearCacheActivityTest {

    @Test
    public void clearCacheFromSettingsDeletesCachedFiles() throws Exception {
        // Paths are set up before getWritablePath is asked for one.
        StorageUtils.initPaths(RuntimeEnvironment.getApplication());
        File cached = new File(StorageUtils.getWritablePath("/temp/old.cache"));
        // FileOutputStream fails when the parent folder does not exist, so it is created first.
        cached.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(cached)) {
            // A 4096-byte file of zeros gives the clear something non-empty to remove.
            out.write(new byte[4096]);
        }

        SettingAll settings = Robolectric.buildActivity(SettingAll.class).setup().get();
        settings.findViewById(R.id.layout_clear_cache).performClick();
        Intent next = shadowOf(settings).getNextStartedActivity();
        assertEquals(ClearCacheActivity.class.getName(), next.getComponent().getClassName());

        ClearCacheActivity clear = Robolectric.buildActivity(ClearCacheActivity.class, next).setup().get();
        // The confirm button must have been given a height, so it is not collapsed out of reach.
        assertTrue(clear.findViewById(R.id.btn_clear_ok).getHeight() > 0);
        clear.findViewById(R.id.btn_clear_ok).performClick();
        // Deletion may finish later, so this polls up to 100 times at 50 ms each, idling the main
        // looper between polls, and stops as soon as the file is gone.
        for (int i = 0; i < 100 && cached.exists(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertFalse(cached.exists());
    }
}
