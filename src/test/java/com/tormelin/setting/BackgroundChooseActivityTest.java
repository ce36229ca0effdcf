package com.tormelin.setting;

import com.tormelin.ApplicationInit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Looper;

import com.tormelin.R;
import com.tormelin.bookread.text.PageBackground;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.setting.color.ColorPickerActivity;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookShelfActivityTest;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.bookread.text.TextViewerActivityTest;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.common.guide.GuideActivity;
import com.tormelin.database.DatabaseManager;
import com.tormelin.home.Changdu;
import com.tormelin.splash.LightSplashActivity;
import com.tormelin.ui.util.ResourceUtil;

import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.annotation.Config;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@Config(application = ApplicationInit.class)
public class BackgroundChooseActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** A background colour picked in the colour picker becomes the page background on leaving. */
    @Test
    public void pickedBackgroundColourIsSaved() {
        ActivityController<BackgroundChooseActivity> controller = Robolectric.buildActivity(BackgroundChooseActivity.class).setup();
        BackgroundChooseActivity activity = controller.get();

        activity.findViewById(R.id.picker_color).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(ColorPickerActivity.class.getName(), pick.getComponent().getClassName());

        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, pick).setup().get();
        int chosen = SettingAll.PRESET_COLORS[3];
        // The second row holds the background colours, after the text row and its title.
        android.view.ViewGroup root = (android.view.ViewGroup) picker.findViewById(android.R.id.content);
        android.view.ViewGroup rows = (android.view.ViewGroup) root.getChildAt(0);
        ((android.view.ViewGroup) rows.getChildAt(3)).getChildAt(3).performClick();
        assertEquals(1, shadowOf(picker).getResultCode());

        shadowOf(activity).receiveResult(pick, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        controller.pause();

        assertEquals(chosen, ReadSettings.getInstance().getBackgroundColor());
    }

    /** Left without a pick, the chooser keeps the colours it found (it previews the first preset). */
    @Test
    public void leavingWithoutAPickKeepsTheColours() {
        ReadSettings settings = ReadSettings.getInstance();
        SettingSchemeManager.refreshSchemes();
        int background = settings.getBackgroundColor();
        int text = settings.getTextColor();

        Robolectric.buildActivity(BackgroundChooseActivity.class).setup().pause();
        assertEquals(background, settings.getBackgroundColor());
        assertEquals(text, settings.getTextColor());
    }

    private static View preset(BackgroundChooseActivity activity, String name) {
        ViewGroup table = activity.findViewById(R.id.tablelayout);
        for (int r = 0; r < table.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) table.getChildAt(r);
            for (int c = 0; c < row.getChildCount(); c++) {
                View cell = row.getChildAt(c);
                if (cell.getTag() instanceof BackgroundChooseActivity.SchemeItem
                        && name.equals(((TextView) cell.findViewById(R.id.text)).getText().toString())) {
                    return cell;
                }
            }
        }
        return null;
    }

    /**
     * The presets the first start writes are offered, less the one the mode uses (day offers
     * night, night offers day); a picked one colours the page.
     */
    @Test
    public void presetsAreOfferedAndAPickedOneColoursThePage() {
        ReadSettings settings = ReadSettings.getInstance();
        SettingSchemeManager.refreshSchemes();

        ActivityController<BackgroundChooseActivity> controller = Robolectric.buildActivity(BackgroundChooseActivity.class).setup();
        assertEquals(null, preset(controller.get(), "day"));
        preset(controller.get(), "night").performClick();
        controller.pause();
        assertEquals(0xff1c1c1c, settings.getBackgroundColor());
        assertEquals(0xff8a8a8a, settings.getTextColor());

        settings.setDayMode(false);
        BackgroundChooseActivity night = Robolectric.buildActivity(BackgroundChooseActivity.class).setup().get();
        assertTrue(preset(night, "day") != null && preset(night, "night") == null);
    }

    /** With one scheme for day and night, none is left out: every preset is offered. */
    @Test
    public void withOneSchemeForDayAndNightAllPresetsAreOffered() {
        ReadSettings settings = ReadSettings.getInstance();
        SettingSchemeManager.refreshSchemes();
        settings.setDayMode(true);
        String day = settings.getDaySchemeName();
        settings.setSchemeName(settings.getNightSchemeName());
        try {
            BackgroundChooseActivity activity = Robolectric.buildActivity(BackgroundChooseActivity.class).setup().get();
            assertTrue(preset(activity, "day") != null && preset(activity, "night") != null);
        } finally {
            settings.setSchemeName(day);
        }
    }

    /** A tapped scheme cell is outlined by night and by day; untapped, it isn't. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theChosenSchemeStandsApart() {
        SettingSchemeManager.refreshSchemes();
        for (boolean day : new boolean[] {false, true}) {
            ReadSettings.getInstance().setDayMode(day);
            BackgroundChooseActivity activity = Robolectric.buildActivity(BackgroundChooseActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            View cell = preset(activity, day ? "night" : "day");
            int unchosen = topEdge(cell);
            cell.performClick();
            assertTrue(cell.isSelected());
            assertNotEquals(Integer.toHexString(unchosen), unchosen, topEdge(cell));
        }
    }

    /** The chooser opens with the tab of the list on show checked; a tapped tab is checked. */
    @Test
    public void theTabOfTheListOnShowIsChecked() {
        BackgroundChooseActivity activity = Robolectric.buildActivity(BackgroundChooseActivity.class).setup().get();
        RadioGroup tabs = activity.findViewById(R.id.rg);
        assertEquals(R.id.bg, tabs.getCheckedRadioButtonId());
        activity.findViewById(R.id.font).performClick();
        assertEquals(R.id.font, tabs.getCheckedRadioButtonId());
    }

    /** The middle pixel of a cell's top edge, where its ground shows. */
    private static int topEdge(View cell) {
        Bitmap drawn = Bitmap.createBitmap(cell.getWidth(), cell.getHeight(), Bitmap.Config.ARGB_8888);
        cell.draw(new Canvas(drawn));
        return drawn.getPixel(cell.getWidth() / 2, 0);
    }

    /** The reader's menu holds the page's light and colours: the brightness panel, night mode and the colour schemes. */
    @Test
    public void readerMenuSetsBrightnessNightAndScheme() throws Exception {
        ReadSettings.getInstance().setDayMode(true);
        File txt = new File(tmp.getRoot(), "light.txt");
        Files.write(txt.toPath(), "Chapter 1\nA page to read at night.\n".getBytes(StandardCharsets.UTF_8));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        FileBrowserHelper.create(host).openFile(txt);
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        TextDraw page = reader.findViewById(R.id.text_draw);
        for (int i = 0; i < 250 && page.getCurrentPage() == null; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertNotNull(page.getCurrentPage());

        // Brightness: the panel shows; off the system's light, one step brighter is kept and lights the window.
        shadowOf(reader).clickMenuItem(5);
        assertEquals(View.VISIBLE, reader.findViewById(R.id.panel_brightness).getVisibility());
        reader.findViewById(R.id.btn_system_bright).performClick();
        int before = ReadSettings.getInstance().getCustomBrightness();
        reader.findViewById(R.id.btn_maxish_brightness).performClick();
        assertEquals(before + 10, ReadSettings.getInstance().getCustomBrightness());
        assertTrue(reader.getWindow().getAttributes().screenBrightness > 0);

        // Night mode is turned on and kept; the page is drawn on the night background.
        shadowOf(reader).clickMenuItem(6);
        assertTrue(!ReadSettings.getInstance().isSavedDayMode() && ReadSettings.getInstance().isNightMode());
        assertEquals(ReadSettings.getInstance().getBackgroundColor(), pageBackground(page));
        ReadSettings.getInstance().setDayMode(true);
        ReadSettings.getInstance().save(reader);

        // The colour schemes open sized to the page; the one picked is the page's background on return.
        SettingSchemeManager.refreshSchemes();
        shadowOf(reader).clickMenuItem(7);
        Intent chooser = shadowOf(reader).getNextStartedActivityForResult().intent;
        assertEquals(BackgroundChooseActivity.class.getName(), chooser.getComponent().getClassName());
        assertEquals(page.getWidth(), chooser.getIntExtra("width", 0));
        ActivityController<BackgroundChooseActivity> schemes = Robolectric.buildActivity(BackgroundChooseActivity.class, chooser).setup();
        preset(schemes.get(), "night").performClick();
        schemes.pause();
        shadowOf(reader).receiveResult(chooser, Activity.RESULT_CANCELED, null);
        assertEquals(0xff1c1c1c, pageBackground(page));
    }

    /**
     * After the first start (launcher, consent, splash, home), a TXT opened from the shelf
     * by day is written in the day scheme's text colour (#333333, assets TextBackImage/day), not
     * the night scheme's grey, which the night page keeps; the mode kept stays day.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBookOpenedByDayAfterTheFirstStartHasTheDaySchemesText() throws Exception {
        DatabaseManager.closeAll();
        new BookShelfActivityTest().setUp();
        StorageUtils.initPaths(RuntimeEnvironment.getApplication());
        ReadSettings.refresh();
        // As in a new process: the page background an earlier test's reader left is drawn afresh.
        PageBackground.getInstance().cancelLoading();
        File txt = BookShelfActivityTest.book(tmp.getRoot(), "Dawn.txt");
        BookshelfManager.addBook(txt.getAbsolutePath(), false);

        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        Dialog consent = ShadowDialog.getLatestDialog();
        if (consent != null && consent.isShowing()) {
            consent.findViewById(R.id.button2).performClick();
        }
        LightSplashActivity splash = Robolectric.buildActivity(LightSplashActivity.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        ShadowLooper.idleMainLooper(LightSplashActivity.SPLASH_DELAY_MS, TimeUnit.MILLISECONDS);
        ActivityController<Changdu> home = Robolectric.buildActivity(Changdu.class, shadowOf(splash).getNextStartedActivity()).setup().visible();
        try {
            ReadSettings settings = ReadSettings.getInstance();
            for (int i = 0; i < 100 && !settings.isThemeVersionApplied(ResourceUtil.getInteger2(R.integer.read_theme_version)); i++) {
                TextViewerActivityTest.idle();
            }
            BookShelfActivity shelf = (BookShelfActivity) home.get().getCurrentActivity();
            BookShelfActivityTest.layOut(shelf);
            BookShelfActivityTest.item(shelf, txt).performClick();
            Intent started = null;
            for (int i = 0; i < 100 && (started = shadowOf((Activity) home.get()).getNextStartedActivity()) == null; i++) {
                TextViewerActivityTest.idle();
            }
            TextViewerActivity reader = TextViewerActivityTest.waitForPage(Robolectric.buildActivity(TextViewerActivity.class, started).setup().get());
            TextViewerActivityTest.idle();

            assertTrue(settings.isDayMode() && settings.isSavedDayMode());
            // On the day ground, once the background's worker has drawn it, the darkest pixel of
            // the page is its text's: a glyph's stem wholly covered.
            View page = reader.findViewById(R.id.text_draw);
            assertEquals(0xfff6efdf, pageBackground(page));
            Bitmap drawn = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
            page.draw(new Canvas(drawn));
            int[] pixels = new int[drawn.getWidth() * drawn.getHeight()];
            drawn.getPixels(pixels, 0, drawn.getWidth(), 0, 0, drawn.getWidth(), drawn.getHeight());
            int darkest = pixels[0];
            for (int c : pixels) {
                if (Color.luminance(c) < Color.luminance(darkest)) {
                    darkest = c;
                }
            }
            assertEquals(Integer.toHexString(darkest), 0xff333333, darkest);
            // The night page keeps the night scheme's grey.
            assertEquals(0xff8a8a8a, settings.getNightTextColor());
        } finally {
            home.destroy();
            DatabaseManager.closeAll();
        }
    }

    /** The colour the page is drawn on, once the background's worker has drawn it. */
    private static int pageBackground(View page) throws Exception {
        int[] colour = new int[1];
        for (int i = 0; i < 50; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            page.draw(new Canvas(Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                    colour[0] = colour[0] != 0 ? colour[0] : bitmap.getPixel(0, 0);
                }
            });
            if (colour[0] == ReadSettings.getInstance().getBackgroundColor()) {
                break;
            }
        }
        return colour[0];
    }
}
