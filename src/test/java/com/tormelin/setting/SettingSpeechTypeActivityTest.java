/*
 * Taps the two engine rows of SettingSpeechTypeActivity and checks that PlaySettings stores the
 * chosen reader type and that only the matching selector is marked.
 */
package com.tormelin.setting;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tormelin.R;
import com.tormelin.speech.PlaySettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class SettingSpeechTypeActivityTest {

    @Test
    public void choosingAnEngineIsStoredAndShown() {
        SettingSpeechTypeActivity activity = Robolectric.buildActivity(SettingSpeechTypeActivity.class).setup().get();

        // Clicking speech_google first and speech_xunfei second must store two different values, 2
        // then 1, so a tap that stores nothing fails whatever value the setting held before.
        activity.findViewById(R.id.speech_google).performClick();
        assertEquals(2, PlaySettings.getReaderType());
        assertTrue(activity.findViewById(R.id.google_seletor).isSelected());
        assertFalse(activity.findViewById(R.id.xunfei_seletor).isSelected());

        activity.findViewById(R.id.speech_xunfei).performClick();
        assertEquals(1, PlaySettings.getReaderType());
        assertTrue(activity.findViewById(R.id.xunfei_seletor).isSelected());
    }
}
