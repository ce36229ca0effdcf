/*
 * Checks that tapping the traditional-Chinese row of SettingLanguageActivity changes the locale
 * LocaleHelper reports for the activity and moves the check sign from the system row to that row.
 */
package com.tormelin.setting;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertEquals;

import android.view.View;

import com.tormelin.R;
import com.tormelin.changdulib.LocaleHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class SettingLanguageActivityTest {

    @Test
    public void chosenLanguageBecomesTheAppLocale() {
        SettingLanguageActivity activity = Robolectric.buildActivity(SettingLanguageActivity.class).setup().get();

        activity.findViewById(R.id.setting_language_traditional).performClick();

        assertEquals(Locale.TRADITIONAL_CHINESE, LocaleHelper.getLocale(activity));
        // Both sign views are checked, so a row that gets marked while the earlier mark stays on
        // still fails the test.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.sign_language_traditional).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.sign_language_system).getVisibility());
    }
}
