/*
 * Checks that the locale follows the language stored in shared preferences: with nothing stored it
 * is the JVM default, and the two stored values map to simplified and traditional Chinese, which
 * wrapContext also puts first in its configuration.
 */
package com.tormelin.changdulib;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class LocaleHelperTest {

    @Test
    public void localeFollowsTheLanguageChosenInSettings() {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals(Locale.getDefault(), LocaleHelper.getLocale(context));
        // The preference file and its key share one name; commit writes synchronously, so the next
        // getLocale call reads the new value.
        context.getSharedPreferences("current_language", Context.MODE_PRIVATE).edit()
                .putString("current_language", "language_simplified").commit();
        assertEquals(Locale.SIMPLIFIED_CHINESE, LocaleHelper.getLocale(context));
        context.getSharedPreferences("current_language", Context.MODE_PRIVATE).edit()
                .putString("current_language", "language_traditional").commit();
        assertEquals(Locale.TRADITIONAL_CHINESE, LocaleHelper.getLocale(context));
        assertEquals(Locale.TRADITIONAL_CHINESE,
                LocaleHelper.wrapContext(context).getResources().getConfiguration().getLocales().get(0));
    }
}
