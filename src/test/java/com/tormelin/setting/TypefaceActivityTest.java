/*
 * Drives TypefaceActivity and SettingFontType with TestServer running. One test copies a TrueType
 * file of this machine into the writable font folder, waits for the font list, taps that font's
 * grid cell, checks that ReadSettings and ColorTypefaces then use it, and toggles bold. The other
 * waits for a list entry whose download URL starts with http, taps it and polls until its .ttf
 * appears in the folder. Loading is not finished when setup returns, so both tests pump the main
 * looper with short sleeps for at most 50 rounds.
 */
package com.tormelin.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Typeface;
import android.view.View;
import android.widget.GridView;

import com.tormelin.ApplicationInit;
import com.tormelin.R;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.host.TestServer;
import com.tormelin.setting.color.ColorTypefaces;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class TypefaceActivityTest {

    /** A TrueType file of this machine (the stand-in server offers the same ones). */
    private static Path machineFont() throws Exception {
        // Looks first in the running JDK's fonts directory and then in /usr/share/fonts; the first
        // .ttf met in the walk is returned, and try-with-resources closes the stream.
        for (String dir : new String[]{System.getProperty("java.home") + "/lib/fonts", "/usr/share/fonts"}) {
            if (new File(dir).isDirectory()) {
                try (Stream<Path> files = Files.walk(Paths.get(dir))) {
                    Path font = files.filter(f -> f.toString().endsWith(".ttf")).findFirst().orElse(null);
                    if (font != null) {
                        return font;
                    }
                }
            }
        }
        // Failing here stops the test with a clear message before any copy is tried.
        throw new AssertionError("no .ttf on this machine");
    }

    /**
     * A typeface installed in the font folder is offered in the list; picking it makes it the
     * typeface the page is drawn with, and bold set in the font-type screen is what the page uses.
     */
    @Test
    public void pickedTypefaceAndBoldAreWhatThePageDrawsWith() throws Exception {
        TestServer.start();
        // The nanoTime suffix gives each run a file name that is not yet in the folder, so
        // Files.copy, which throws on an existing target, succeeds.
        String name = "Face" + System.nanoTime();
        File dir = new File(StorageUtils.getWritablePath(ColorTypefaces.fontFolder));
        dir.mkdirs();
        Files.copy(machineFont(), new File(dir, name + ".ttf").toPath());

        TypefaceActivity activity = Robolectric.buildActivity(TypefaceActivity.class).setup().get();
        // The adapter exists only once the list has loaded, so the loop pumps the main looper for
        // up to about five seconds (50 × 100 ms).
        for (int i = 0; i < 50 && activity.getFontAdapter() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        FontListAdapter fonts = activity.getFontAdapter();
        int position = -1;
        for (int i = 0; i < fonts.getCount(); i++) {
            // Keeps the last index whose fontName matches; the check below also requires the entry
            // not to be at index 0.
            position = name.equals(fonts.getFonts().get(i).fontName) ? i : position;
        }
        assertTrue(position > 0);
        // The grid lays out a cell for each typeface; the one picked is tapped there.
        GridView grid = activity.findViewById(R.id.scheme_font);
        ShadowLooper.idleMainLooper();
        // The grid's children are only its visible cells, so the adapter position is shifted by
        // the first visible position to reach the child; the size check fails if layout gave the
        // cell no size.
        View cell = grid.getChildAt(position - grid.getFirstVisiblePosition());
        assertTrue(cell != null && cell.getWidth() > 0 && cell.getHeight() > 0);
        cell.performClick();

        ReadSettings settings = ReadSettings.getInstance();
        assertEquals(name, settings.getFontId());
        assertNotSame(Typeface.DEFAULT, ColorTypefaces.getTypeface(settings.getFontId()));

        SettingFontType fontType = Robolectric.buildActivity(SettingFontType.class).setup().get();
        fontType.findViewById(R.id.font_bold).performClick();
        assertTrue(settings.getBoldStyle() != null && fontType.findViewById(R.id.fond_bold_selected).isSelected());
        fontType.findViewById(R.id.font_bold).performClick();
        assertNull(settings.getBoldStyle());
    }

    /** A free typeface of the store, tapped, downloads into the font folder as a TrueType file. */
    @Test
    public void storeTypefaceDownloadsAsTrueType() throws Exception {
        TestServer.start();
        TypefaceActivity activity = Robolectric.buildActivity(TypefaceActivity.class).setup().get();
        int position = -1;
        for (int i = 0; i < 50 && position < 0; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
            for (int f = 0; activity.getFontAdapter() != null && f < activity.getFontAdapter().getCount(); f++) {
                // The last entry with an http download URL wins; if none appears within 50 rounds,
                // position stays -1 and get(position) below throws.
                position = activity.getFontAdapter().getFonts().get(f).downloadUrl.startsWith("http") ? f : position;
            }
        }
        String name = activity.getFontAdapter().getFonts().get(position).fontName;
        GridView grid = activity.findViewById(R.id.scheme_font);
        // Measuring and laying out the grid by hand gives it child views, and
        // findViewById(position) expects one of them to carry the adapter position as its id.
        grid.measure(1000, 3000);
        grid.layout(0, 0, 1000, 3000);
        activity.findViewById(position).performClick();

        File font = new File(StorageUtils.getWritablePath(ColorTypefaces.fontFolder), name + ".ttf");
        for (int i = 0; i < 50 && !font.exists(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertTrue(font.getPath(), font.exists());
    }
}
