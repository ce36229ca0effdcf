/*
 * Verifies that the full-screen and chapter-name rows of SettingReadUIActivity each flip a flag in
 * the ReadSettings singleton and update their own view. The singleton keeps its state across
 * tests, so the test records each flag before the tap and expects the opposite after it, not a
 * fixed value.
 */
package com.tormelin.setting;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.tormelin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class SettingReadUIActivityTest {

    /** Full screen and the chapter name line are stored for the reader and shown in the preview. */
    @Test
    public void readerChromeChoicesAreStored() {
        SettingReadUIActivity activity = Robolectric.buildActivity(SettingReadUIActivity.class).setup().get();
        boolean fullScreen = ReadSettings.getInstance().isFullScreen();
        boolean chapterName = ReadSettings.getInstance().isShowChapterName();

        activity.findViewById(R.id.screen_control).performClick();
        assertEquals(!fullScreen, ReadSettings.getInstance().isFullScreen());
        // Visibility follows the new flag: if full screen was on before the tap, the tap turns it
        // off and the status-bar preview becomes VISIBLE, otherwise GONE.
        assertEquals(fullScreen ? View.VISIBLE : View.GONE, activity.findViewById(R.id.state_bar).getVisibility());

        activity.findViewById(R.id.chapter_name_control).performClick();
        assertEquals(!chapterName, ReadSettings.getInstance().isShowChapterName());
        assertTrue(activity.findViewById(R.id.chapter_name_checkbox).isSelected() != chapterName);
    }
}
