/*
 * Tests the ReadSettings singleton: its defaults, values kept separately for day and night and
 * restored by refresh, and values it reads from preference files that other screens write. Before
 * each test, setUp initialises AnalyticsConfig with the application context and calls
 * ReadSettings.refresh, so getInstance starts from what is stored.
 */
package com.tormelin.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Color;

import com.tormelin.R;
import com.tormelin.changdulib.config.AnalyticsConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReadSettingsTest {

    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        AnalyticsConfig.init(context);
        ReadSettings.refresh();
    }

    @Test
    public void defaultsAreThoseTheReaderAndSettingsScreenAssume() {
        ReadSettings rs = ReadSettings.getInstance();
        // Fresh settings start in day mode, with turn-page mode 1 and the scroll mode equal to it.
        assertTrue(rs.isDayMode());
        assertEquals(1, rs.getTurnPageMode());
        assertEquals(rs.getTurnPageMode(), rs.getScrollMode());
        assertEquals(ReadSettings.DEFAULT_FONT_SIZE, rs.getFontSizeIndex());
        assertEquals(ReadSettings.DEFAULT_LINE_SPACING, rs.getLineSpacing());
        // SettingAll treats preset colour 4 as the default style.
        assertEquals(Color.rgb(51, 0, 0), rs.getTextColor());
        assertTrue(rs.isFollowSystemBrightness());
        assertEquals(context.getString(R.string.string_defaule), rs.getFontStyleName());
    }

    @Test
    public void valuesPersistPerDayAndNightMode() {
        ReadSettings rs = ReadSettings.getInstance();
        rs.setTextColor(Color.BLUE, 1);
        // A spacing of 7 is set in day mode; after the switch to night, the default comes back, so
        // spacing is held per mode.
        rs.setLineSpacing(7);
        rs.setDayMode(false);
        assertEquals(ReadSettings.DEFAULT_LINE_SPACING, rs.getLineSpacing());
        rs.setLineSpacing(2);
        // Switching the mode alone does not change the saved mode; only save() writes it.
        assertTrue(rs.isSavedDayMode());
        rs.save(context);
        assertFalse(rs.isSavedDayMode());

        // After the reload, the night mode and its spacing of 2 come back, and the day spacing of
        // 7 is still there.
        ReadSettings.refresh();
        assertFalse(rs.isDayMode());
        assertEquals(2, rs.getLineSpacing());
        assertEquals(7, rs.getDayLineSpacing());
        rs.setDayMode(true);
        // Back in day mode, the text colour set before the switch is returned.
        assertEquals(Color.BLUE, rs.getTextColor());
    }

    @Test
    public void readsValuesThatOtherScreensStore() {
        // Both the day and the night key are set, so the name reads "Kai" in either mode.
        context.getSharedPreferences("font", Context.MODE_PRIVATE).edit()
                .putString("fontStyleDayMode", "Kai").putString("fontStyleNightMode", "Kai").commit();
        // No refresh comes between the commit and the read, so the test expects the value to be
        // read from preferences on each call.
        assertEquals("Kai", ReadSettings.getInstance().getFontStyleName());

        assertFalse(ReadSettings.getInstance().isTraditional());
        // Storing "language_traditional" under "current_language" is what makes isTraditional
        // true.
        context.getSharedPreferences("current_language", Context.MODE_PRIVATE).edit()
                .putString("current_language", "language_traditional").commit();
        assertTrue(ReadSettings.getInstance().isTraditional());
    }
}
