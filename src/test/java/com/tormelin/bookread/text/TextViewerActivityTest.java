package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.core.graphics.ColorUtils;
import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;
import com.tormelin.bookread.EyestrainActivity;
import com.tormelin.bookread.EyestrainManager;
import com.tormelin.bookread.text.readfile.ChapterIdentify;
import com.tormelin.bookread.text.readfile.ReadPage;
import com.tormelin.bookread.text.readfile.RubyTextLine;
import com.tormelin.bookread.text.readfile.TextLayoutPage;
import com.tormelin.bookread.text.textpanel.ReadingPanelMargins;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.text.textpanel.TextPanel2;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.LocaleHelper;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.database.DatabaseManager;
import com.tormelin.favorite.BookNoteEditListActivity;
import com.tormelin.favorite.model.ChapterRange;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.host.TestServer;
import com.tormelin.mainutil.AppUtils;
import com.tormelin.pay.TestReader;
import com.tormelin.setting.ReadSettings;
import com.tormelin.setting.SettingAll;
import com.tormelin.setting.SettingReadUIActivity;
import com.tormelin.setting.SettingSchemeManager;
import com.tormelin.setting.SettingTypeSet;
import com.tormelin.setting.color.ColorTypefaces;
import com.tormelin.speech.PlaySettings;
import com.tormelin.ui.util.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class TextViewerActivityTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private Activity host;

    @Before
    public void setUp() {
        // As when the app closes: the next open finds the databases of this run's app.
        DatabaseManager.closeAll();
        // No listening carried over from another test: the reader would start reading aloud.
        EyestrainManager.setEnabled(false);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        EyestrainManager.setEnabled(false);
    }

    static File write(File dir, String name, String text) throws Exception {
        File f = new File(dir, name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(text.getBytes("UTF-8"));
        }
        return f;
    }

    /** Opens file from the file browser and starts the reader the browser asked for. */
    ActivityController<TextViewerActivity> open(File file) throws Exception {
        FileBrowserHelper.create(host).openFile(file);
        Intent started = shadowOf(host).getNextStartedActivity();
        assertNotNull(started);
        assertEquals(TextViewerActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<TextViewerActivity> c = Robolectric.buildActivity(TextViewerActivity.class, started).setup();
        waitForPage(c.get());
        return c;
    }

    public static TextViewerActivity waitForPage(TextViewerActivity a) throws Exception {
        // Pages are laid out on the app's pool threads: wait up to about 25 s of real time (a slow
        // machine) while the main looper's clock moves 5 s. A turn goes only to a page laid out:
        // the page after it (slot 3 of five) is waited for too, unless the chapter ends here.
        for (int i = 0; i < 250 && (a.textDraw.getCurrentPage() == null
                || !a.textDraw.getCurrentPage().valid && a.textDraw.getPageList().getAt(3) == null); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
        assertNotNull("no page shown", a.textDraw.getCurrentPage());
        return a;
    }

    /** A long press on the first lines of the page. */
    public static void longPress(TextDraw view) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        float y = view.getHeight() / 5f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        Thread.sleep(700);
        idle();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    public static void idle() throws Exception {
        for (int i = 0; i < 10; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Leaves the book and waits, as one doing so does, until History and Last read hold it at the page left. */
    public static void leave(ActivityController<TextViewerActivity> reader) throws Exception {
        TextPanel2 page = reader.get().textDraw.getCurrentPage();
        int chapter = page.getPageData().chapterIndex;
        long at = page.getFirstPosition();
        reader.pause().stop().destroy();
        for (int i = 0; i < 500; i++) {
            var last = DatabaseManager.getShelfDatabase().getRecentHistory(1);
            if (last != null && !last.isEmpty() && last.get(0).getPageCount() == chapter && last.get(0).getModifiedTime() == at)
                return;
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        throw new AssertionError("not in History");
    }

    public static String pageText(TextViewerActivity a) {
        TextPanel2 page = a.textDraw.getCurrentPage();
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < page.getParagraphs().size(); i++) {
            text.append(page.getSubTextRange(i, 0, 200)).append('\n');
        }
        return text.toString();
    }

    @Test
    public void txtOpensFromTheBrowserAndResumesWhereLeft() throws Exception {
        StringBuilder text = new StringBuilder("Chapter 1\nThe first line of the story.\n");
        for (int i = 0; i < 400; i++) {
            text.append("Line ").append(i).append(" of the long text goes on and on.\n");
        }
        File txt = write(tmp.getRoot(), "story.txt", text.toString());

        ActivityController<TextViewerActivity> reader = open(txt);
        assertTrue(pageText(reader.get()), pageText(reader.get()).contains("first line"));

        // Three pages on, then leave the book.
        for (int i = 0; i < 3; i++) {
            reader.get().textDraw.nextPage();
            idle();
        }
        String left = pageText(reader.get());
        assertFalse(left.contains("first line"));
        // The position is saved in the background while the reader closes.
        leave(reader);

        ActivityController<TextViewerActivity> again = open(txt);
        assertEquals(left, pageText(again.get()));
    }

    @Test
    public void bookmarkMenuKeepsThePageShown() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append("Row ").append(i).append(" keeps going past the edge of the page.\n");
        }
        File txt = write(tmp.getRoot(), "marks.txt", text.toString());
        ActivityController<TextViewerActivity> reader = open(txt);
        reader.get().textDraw.nextPage();
        waitForPage(reader.get());
        long first = reader.get().textDraw.getCurrentPage().getFirstPosition();

        shadowOf(reader.get()).clickMenuItem(1);
        idle();
        Cursor marks = DatabaseManager.getProgressDatabase().queryLocalByFile(txt.getAbsolutePath());
        try {
            assertEquals(1, marks.getCount());
            marks.moveToFirst();
            assertEquals(first, marks.getLong(marks.getColumnIndexOrThrow("MarkExcursion")));
        } finally {
            marks.close();
        }

        // A second bookmark on another page of the book is kept beside the first.
        reader.get().textDraw.nextPage();
        idle();
        shadowOf(reader.get()).clickMenuItem(1);
        idle();
        marks = DatabaseManager.getProgressDatabase().queryLocalByFile(txt.getAbsolutePath());
        try {
            assertEquals(2, marks.getCount());
        } finally {
            marks.close();
        }
    }

    public static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** A tap at the right edge turns forward and one at the left edge back, one after the other. */
    @Test
    public void tapsTurnTheWayTheyPoint() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append("Step ").append(i).append(" along the quay, past the nets and the boats.\n");
        }
        TextViewerActivity reader = open(write(tmp.getRoot(), "quay.txt", text.toString())).get();
        TextDraw view = reader.textDraw;
        long first = view.getCurrentPage().getFirstPosition();
        tap(view, view.getWidth() - 10, view.getHeight() / 2f);
        idle();
        long second = view.getCurrentPage().getFirstPosition();
        assertTrue(second > first);
        tap(view, 10, view.getHeight() / 2f);
        idle();
        assertEquals(first, view.getCurrentPage().getFirstPosition());
        tap(view, view.getWidth() - 10, view.getHeight() / 2f);
        idle();
        assertEquals(second, view.getCurrentPage().getFirstPosition());
    }

    /**
     * Quick taps at the right edge on a busy machine only go on, never back to where the book
     * was opened (the layout lost the pages handed to it when the pass that took them was ended).
     */
    @Test
    public void quickTapsOnABusyMachineNeverGoBack() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 4000; i++) {
            text.append("Step ").append(i).append(" along the quay, past the nets and the boats.\n");
        }
        TextDraw view = open(write(tmp.getRoot(), "quay.txt", text.toString())).get().textDraw;
        AtomicBoolean busy = new AtomicBoolean(true);
        for (int i = 0; i < 2 * Runtime.getRuntime().availableProcessors(); i++) {
            new Thread(() -> {
                while (busy.get()) {
                    Thread.onSpinWait();
                }
            }).start();
        }
        try {
            for (int i = 0; i < 600; i++) {
                long before = view.getCurrentPage().getFirstPosition();
                tap(view, view.getWidth() - 10, view.getHeight() / 2f);
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
                assertTrue(before + " -> " + view.getCurrentPage().getFirstPosition(), view.getCurrentPage().getFirstPosition() >= before);
            }
        } finally {
            busy.set(false);
        }
    }

    /** In Scroll page-turn mode taps at the right edge go on page by page past five pages held, one at the left goes back; so do drags up and down. */
    @Test
    public void scrollModeTapsGoOnPageByPage() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 400; i++) {
            text.append("Wave ").append(i).append(" rolled in over the sand and the stones.\n");
        }
        SettingAll settings = Robolectric.buildActivity(SettingAll.class).setup().get();
        settings.findViewById(R.id.turn_page_ud_tv).performClick();
        try {
            TextDraw view = open(write(tmp.getRoot(), "waves.txt", text.toString())).get().textDraw;
            long[] at = new long[8];
            at[0] = view.getCurrentPage().getFirstPosition();
            for (int i = 1; i < at.length; i++) {
                tap(view, view.getWidth() - 10, view.getHeight() / 2f);
                idle();
                at[i] = view.getCurrentPage().getFirstPosition();
                assertTrue(java.util.Arrays.toString(at), at[i] > at[i - 1]);
            }
            tap(view, 10, view.getHeight() / 2f);
            idle();
            assertEquals(at[at.length - 2], view.getCurrentPage().getFirstPosition());
            // A drag up moves on a page, a drag down goes back.
            drag(view, view.getHeight() * 0.75f, view.getHeight() * 0.25f);
            assertEquals(at[at.length - 1], view.getCurrentPage().getFirstPosition());
            drag(view, view.getHeight() * 0.25f, view.getHeight() * 0.75f);
            assertEquals(at[at.length - 2], view.getCurrentPage().getFirstPosition());
        } finally {
            settings.findViewById(R.id.turn_page_sim_tv).performClick();
        }
    }

    /** Curl chosen in the reader's settings while reading in Scroll mode, and Scroll again, keep the page read. */
    @Test
    public void turnModeChosenInSettingsKeepsThePageRead() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int c = 1; c <= 3; c++) {
            text.append("第").append(c).append("章 Part ").append(c).append('\n');
            for (int i = 0; i < 60; i++) {
                text.append("Row ").append(i).append(" of part ").append(c).append(" runs on past the pier.\n");
            }
        }
        SettingAll settings = Robolectric.buildActivity(SettingAll.class).setup().get();
        settings.findViewById(R.id.turn_page_ud_tv).performClick();
        try {
            ActivityController<TextViewerActivity> c = open(write(tmp.getRoot(), "modes.txt", text.toString()));
            TextDraw view = c.get().textDraw;
            for (int i = 0; i < 7; i++) {
                tap(view, view.getWidth() - 10, view.getHeight() / 2f);
                idle();
            }
            long first = view.getCurrentPage().getFirstPosition();
            for (int mode : new int[]{R.id.turn_page_sim_tv, R.id.turn_page_ud_tv}) {
                shadowOf(c.get()).clickMenuItem(3);
                Intent started = shadowOf(c.get()).getNextStartedActivity();
                c.pause().stop();
                Robolectric.buildActivity(SettingAll.class, started).setup().get().findViewById(mode).performClick();
                c.restart();
                shadowOf(c.get()).receiveResult(started, Activity.RESULT_CANCELED, null);
                c.resume();
                waitForPage(c.get());
                idle();
                assertEquals(first, view.getCurrentPage().getFirstPosition());
            }
        } finally {
            settings.findViewById(R.id.turn_page_sim_tv).performClick();
        }
    }

    /** In Scroll mode ten pages on and ten back reach the first page as it was shown, with its heading. */
    @Test
    public void scrollModeGoesBackToTheFirstPageAsShown() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int c = 1; c <= 2; c++) {
            text.append("第").append(c).append("章 Part ").append(c).append('\n');
            for (int i = 0; i < 120; i++) {
                text.append("Row ").append(i).append(" of part ").append(c).append(" runs on and on along.\n");
            }
        }
        SettingAll settings = Robolectric.buildActivity(SettingAll.class).setup().get();
        settings.findViewById(R.id.turn_page_ud_tv).performClick();
        try {
            TextViewerActivity reader = open(write(tmp.getRoot(), "shore.txt", text.toString())).get();
            TextDraw view = reader.textDraw;
            String first = pageText(reader);
            for (int i = 0; i < 20; i++) {
                tap(view, i < 10 ? view.getWidth() - 10 : 10, view.getHeight() / 2f);
                idle();
            }
            assertEquals(first, pageText(reader));
        } finally {
            settings.findViewById(R.id.turn_page_sim_tv).performClick();
        }
    }

    /** The page shown: where its first line and its last line start, and its paragraphs. */
    static String shownPage(TextViewerActivity a) {
        TextPanel2 page = a.textDraw.getCurrentPage();
        ReadPage first = page.getParagraphs().getFirst();
        return page.pageData.chapterIndex + ":" + first.getLineOffset(first.getLineCountOnPage()) + ".." + page.getLastPosition() + "\n" + pageText(a);
    }

    /** Taps at the right edge until a page shows until, then as many at the left edge: each page back is the one shown going on. */
    static void turnOnAndBack(TextViewerActivity reader, String until) throws Exception {
        TextDraw view = reader.textDraw;
        List<String> shown = new ArrayList<>();
        shown.add(shownPage(reader));
        for (int i = 0; i < 20 && !shown.get(shown.size() - 1).contains(until); i++) {
            tap(view, view.getWidth() - 10, view.getHeight() / 2f);
            idle();
            shown.add(shownPage(reader));
        }
        assertTrue(shown.toString(), shown.get(shown.size() - 1).contains(until));
        for (int i = shown.size() - 2; i >= 0; i--) {
            tap(view, 10, view.getHeight() / 2f);
            idle();
            assertEquals(shown.get(i), shownPage(reader));
        }
    }

    /**
     * Paragraphs set apart by blank lines (LF; CRLF) in a text that begins with a
     * byte-order mark (UTF-8; UTF-16) page back as they paged on, each line once, down to the first
     * page with its heading, in Curl and in Scroll.
     */
    @Test
    public void pagingBackGivesThePagesShownGoingOn() throws Exception {
        StringBuilder text = blankLineText();
        SettingAll settings = Robolectric.buildActivity(SettingAll.class).setup().get();
        try {
            for (int mode : new int[]{R.id.turn_page_sim_tv, R.id.turn_page_ud_tv}) {
                settings.findViewById(mode).performClick();
                for (String code : new String[]{"UTF-8", "UTF-16LE"}) {
                    File txt = new File(tmp.getRoot(), mode + code + ".txt");
                    try (FileOutputStream out = new FileOutputStream(txt)) {
                        out.write((code.equals("UTF-8") ? text.toString() : text.toString().replace("\n", "\r\n")).getBytes(code));
                    }
                    turnOnAndBack(open(txt).get(), "Para 100.");
                }
            }
        } finally {
            settings.findViewById(R.id.turn_page_sim_tv).performClick();
        }
    }

    /** A chapter heading, then 120 paragraphs of one to four clauses set apart by blank lines. */
    static StringBuilder blankLineText() {
        StringBuilder text = new StringBuilder("\ufeff第1章 Start\n\n");
        for (int i = 0; i < 120; i++) {
            text.append("Para ").append(i).append(" and the tide came in".repeat(i % 4)).append(".\n\n");
        }
        return text;
    }

    /**
     * At 320×470dp with font size 19 (a paragraph gap of 3.5 px, drawn as 3): a page built
     * going back holds as many lines as the page shown going on, in Curl and in Scroll.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void pagingBackAtFontSize19GivesThePagesShownGoingOn() throws Exception {
        SettingAll settings = Robolectric.buildActivity(SettingAll.class).setup().get();
        settings.findViewById(R.id.label_font_size).performClick();
        ((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).performItemClick(null, 7, 7);
        try {
            for (int mode : new int[]{R.id.turn_page_sim_tv, R.id.turn_page_ud_tv}) {
                settings.findViewById(mode).performClick();
                turnOnAndBack(open(write(tmp.getRoot(), mode + ".txt", blankLineText().toString())).get(), "Para 100.");
            }
        } finally {
            settings.findViewById(R.id.turn_page_sim_tv).performClick();
            ReadSettings.getInstance().setFontSizeIndex(ReadSettings.DEFAULT_FONT_SIZE, true);
        }
    }

    /**
     * Font size 19 chosen in the settings on a page that paging on did not start lays it out
     * from its first line; paging back from there to the first page shows each line once, in order.
     */
    @Test
    @Config(qualifiers = "w320dp-h470dp")
    public void pagingBackAfterARelayoutShowsEachLineOnce() throws Exception {
        TextViewerActivity reader = open(write(tmp.getRoot(), "relaid.txt", blankLineText().toString())).get();
        TextDraw view = reader.textDraw;
        tap(view, view.getWidth() - 10, view.getHeight() / 2f);
        idle();
        tap(view, view.getWidth() - 10, view.getHeight() / 2f);
        idle();
        shadowOf(reader).clickMenuItem(3);
        Intent started = shadowOf(reader).getNextStartedActivity();
        Robolectric.buildActivity(SettingAll.class, started).setup().get().findViewById(R.id.label_font_size).performClick();
        ((ListView) shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getView()).performItemClick(null, 7, 7);
        try {
            shadowOf(reader).receiveResult(started, Activity.RESULT_CANCELED, null);
            waitForPage(reader);
            idle();
            String shown = view.getCurrentPage().getRenderer().getText(0).toString();
            for (int i = 0; i < 10 && !view.getCurrentPage().dirty; i++) {
                tap(view, 10, view.getHeight() / 2f);
                idle();
                shown = view.getCurrentPage().getRenderer().getText(0) + shown;
            }
            assertTrue(shown, view.getCurrentPage().dirty && blankLineText().substring(1).replace("\n", "").startsWith(shown));
        } finally {
            ReadSettings.getInstance().setFontSizeIndex(ReadSettings.DEFAULT_FONT_SIZE, true);
        }
    }

    /** A finger drawn down the middle of the view from one height to another. */
    static void drag(View view, float fromY, float toY) throws Exception {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, x, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x, toY, 0));
        idle();
    }

    /**
     * A chapter's first page sets its lines as the pages after it (the title's own sizes stay
     * the title's, its text beside its big first letter), and the text runs to the right margin.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chapterTitlePageSetsItsLinesAsTheOthers() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append("Harbour boats rocked.\n");
        }
        TextViewerActivity reader = open(write(tmp.getRoot(), "harbour.txt", text.toString())).get();
        TextDraw view = reader.textDraw;
        float[] first = firstLine(reader);
        for (ReadPage p : view.getCurrentPage().getParagraphs()) {
            if (p instanceof RubyTextLine) {
                assertTrue(((RubyTextLine) p).charPositions[0] > ReadingPanelMargins.leftMargin);
            }
        }
        // Once the page is drawn, it is clipped to its text column.
        List<Integer> clips = new ArrayList<>();
        for (int i = 0; i < 50 && !clips.contains(view.getWidth() - ReadingPanelMargins.rightMargin); i++) {
            idle();
            view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
                @Override
                public boolean clipRect(android.graphics.Rect rect) {
                    clips.add(rect.right);
                    return true;
                }
            });
        }
        assertTrue(clips.toString(), clips.contains(view.getWidth() - ReadingPanelMargins.rightMargin));

        view.nextPage();
        waitForPage(reader);
        float[] next = firstLine(reader);
        assertEquals(first[1] - first[0], next[1] - next[0], 0.01);
    }

    /** Chinese text is set at its glyphs' width: each ideograph moves on by what it measures. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chineseTextIsSetAtItsGlyphsWidth() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            text.append("港口的灯塔还亮着\n");
        }
        TextViewerActivity reader = open(write(tmp.getRoot(), "harbour-zh.txt", text.toString())).get();
        Paint glyph = new Paint();
        glyph.setTextSize(ReadPage.getReadTextSize());
        glyph.setTypeface(ColorTypefaces.getTypeface(ReadSettings.getInstance().getTypefaceId()));
        float[] line = firstLine(reader);
        assertEquals(7 * glyph.measureText("港"), line[1] - line[0], 7);
    }

    /** A paragraph running over a turn goes on at its next line, turning on and back. */
    @Test
    public void aParagraphOverATurnGoesOnAtItsNextLine() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            text.append("Gull ").append(i).append(" circled the mast.").append(i % 60 == 59 ? "\n" : " ");
        }
        TextViewerActivity reader = open(write(tmp.getRoot(), "gulls.txt", text.toString())).get();
        TextDraw view = reader.textDraw;
        int split = 0;
        for (int i = 0; i < 4; i++) {
            // getLastPosition is where the page's last line starts; -1 as last line: the paragraph ends there.
            long lastLine = view.getCurrentPage().getLastPosition();
            boolean runsOver = view.getCurrentPage().getParagraphs().getLast().getFirstVisibleLine() != -1;
            split += runsOver ? 1 : 0;
            idle();
            view.nextPage();
            waitForPage(reader);
            assertTrue(view.getCurrentPage().getFirstPosition() > lastLine || !runsOver);
        }
        assertTrue(split > 0);
        // Laid out again from here, the page before ends before this page's first line.
        long top = view.getCurrentPage().getFirstPosition();
        view.setChapter(view.getCurrentChapter(), top);
        waitForPage(reader);
        for (int i = 0; i < 100 && view.getPageList().getAt(1) == null; i++) {
            idle();
        }
        view.previousPage();
        assertTrue(view.getCurrentPage().getLastPosition() < top);
    }

    /** The bitmaps the view draws (the page background's, each page's). */
    static int bitmapsDrawn(View view) {
        java.util.Set<Bitmap> drawn = new java.util.HashSet<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                drawn.add(bitmap);
            }
        });
        return drawn.size();
    }

    /** The page-turn effect chosen in the settings shows a tap's turn (Cover curls, Slide slides); None turns at once. */
    @Test
    public void pageTurnEffectsShowTheTurn() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append("Tide ").append(i).append(" turned the boats about in the harbour.\n");
        }
        TextViewerActivity reader = open(write(tmp.getRoot(), "tide.txt", text.toString())).get();
        TextDraw view = reader.textDraw;
        SettingAll settings = Robolectric.buildActivity(SettingAll.class).setup().get();
        try {
            for (int effect : new int[] {R.id.turn_page_sim_tv, R.id.turn_page_sli_tv, R.id.turn_page_no_tv}) {
                settings.findViewById(effect).performClick();
                waitForPage(reader);
                int settled = bitmapsDrawn(view);
                long first = view.getCurrentPage().getFirstPosition();
                tap(view, view.getWidth() - 10, view.getHeight() / 2f);
                assertTrue(view.getCurrentPage().getFirstPosition() > first);
                // Part of the way, the page left and the page coming are both drawn.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                assertEquals(effect == R.id.turn_page_no_tv ? settled : settled + 1, bitmapsDrawn(view));
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
                assertEquals(settled, bitmapsDrawn(view));
            }
        } finally {
            settings.findViewById(R.id.turn_page_sim_tv).performClick();
        }
    }

    /** x of the first and the last character of the first text paragraph shown (one line). */
    static float[] firstLine(TextViewerActivity reader) {
        for (ReadPage p : reader.textDraw.getCurrentPage().getParagraphs()) {
            if (p instanceof TextLayoutPage) {
                return new float[] {((TextLayoutPage) p).getFirstLineWidth(), ((TextLayoutPage) p).getPreviousWidth()};
            }
        }
        throw new AssertionError("no text on the page");
    }

    /**
     * The colour schemes applied at start leave the reader's margins alone; the
     * typesetting settings (margins, indent, character spacing, underline) reach the open book
     * when the settings screen returns.
     */
    @Test
    public void layoutSettingsReachTheOpenBook() throws Exception {
        ReadSettings rs = ReadSettings.getInstance();
        SettingSchemeManager.updateSchemesIfNeeded();
        for (int i = 0; i < 100 && !rs.isThemeVersionApplied(ResourceUtil.getInteger2(R.integer.read_theme_version)); i++) {
            Thread.sleep(50);
        }
        assertTrue(rs.isThemeVersionApplied(ResourceUtil.getInteger2(R.integer.read_theme_version)));
        SettingTypeSet typeset = Robolectric.buildActivity(SettingTypeSet.class).setup().get();
        assertEquals(16, ((SeekBar) typeset.findViewById(R.id.seekbar_padding_top)).getProgress());
        assertEquals(16, ((SeekBar) typeset.findViewById(R.id.seekbar_padding_right)).getProgress());

        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 100; i++) {
            text.append("Verse ").append(i).append(" sang.\n");
        }
        TextViewerActivity reader = open(write(tmp.getRoot(), "song.txt", text.toString())).get();
        float[] before = firstLine(reader);
        // The first line of a paragraph is indented (two characters, as the typesetting screen shows).
        assertTrue(before[0] > ReadingPanelMargins.leftMargin);
        assertEquals(0, reader.textDraw.getCurrentPage().getRenderer().getLineCount());
        try {
            ((SeekBar) typeset.findViewById(R.id.seekbar_padding_left)).setProgress(30);
            rs.setFontSpacing(3);
            rs.setShowUnderline("1");
            shadowOf(reader).clickMenuItem(3);
            Intent settings = shadowOf(reader).getNextStartedActivity();
            shadowOf(reader).receiveResult(settings, Activity.RESULT_CANCELED, null);
            waitForPage(reader);
            idle();
            float[] after = firstLine(reader);
            assertEquals(AppUtils.dpToPxInt(30) - AppUtils.dpToPxInt(16), after[0] - before[0], 0.01);
            // "Verse 0 sang.": twelve gaps between its characters, each 3 px wider.
            assertEquals(3 * 12, (after[1] - after[0]) - (before[1] - before[0]), 0.01);
            assertTrue(reader.textDraw.getCurrentPage().getRenderer().getLineCount() > 0);
        } finally {
            rs.setPaddingLeft(16);
            rs.setFontSpacing(0);
            rs.setShowUnderline(null);
            ReadingPanelMargins.applyMargins();
        }
    }

    /** The contents of a TXT not split yet have the split service find its chapters. */
    @Test
    public void contentsSplitATxtIntoItsChapters() throws Exception {
        StringBuilder text = new StringBuilder();
        for (int c = 1; c <= 3; c++) {
            text.append("第").append(c).append("章 Part ").append(c).append('\n');
            for (int i = 0; i < 100; i++) {
                text.append("Row ").append(i).append(" of part ").append(c).append(" runs on.\n");
            }
        }
        File txt = write(tmp.getRoot(), "parts.txt", text.toString());
        ActivityController<TextViewerActivity> reader = open(txt);

        shadowOf(reader.get()).clickMenuItem(2);
        Intent started = shadowOf(reader.get()).getNextStartedActivity();
        ChapterIdentify contents = Robolectric.buildActivity(ChapterIdentify.class, started).setup().get();
        ListView chapters = contents.findViewById(R.id.listView);
        for (int i = 0; i < 50 && chapters.getCount() < 3; i++) {
            idle();
        }
        assertEquals(3, chapters.getCount());
        assertEquals("第2章 Part 2", ((FavoriteItem) chapters.getAdapter().getItem(1)).getSummary());
    }

    /**
     * The contents opened from the reader show their back control at the top left, and no control
     * at the top right (that one shows an online batch download's progress).
     */
    @Test
    public void contentsShowTheirBackControl() throws Exception {
        ActivityController<TextViewerActivity> reader = open(write(tmp.getRoot(), "back.txt", "One line to read.\n"));
        shadowOf(reader.get()).clickMenuItem(2);
        ChapterIdentify contents = Robolectric.buildActivity(ChapterIdentify.class, shadowOf(reader.get()).getNextStartedActivity()).setup().get();
        View back = contents.findViewById(R.id.top_frameLayout).findViewById(R.id.common_back);
        assertNotNull("the back control has no picture", back.getBackground());
        assertTrue(back.getBackground().getIntrinsicWidth() > 0);
        assertFalse(contents.findViewById(R.id.right_view2).isShown());
    }

    /** On a phone with no MENU key a tap in the page's middle shows the menu; Contents is picked from it by touch. */
    @Test
    public void aTapInThePagesMiddleShowsTheMenu() throws Exception {
        contentsFromTheMenu(open(write(tmp.getRoot(), "menu.txt", "One line to read.\n")).get());
    }

    /**
     * The Contents tabs' captions, the chosen (Contents) and the other (Bookmarks), read at
     * 4.5:1 or more on their grounds by day and by night, the chosen tab unlike the other.
     */
    @Test
    public void contentsTabCaptionsReadByDayAndNight() throws Exception {
        File txt = write(tmp.getRoot(), "tabs.txt", "One line to read.\n");
        try {
            for (boolean day : new boolean[] {true, false}) {
                ReadSettings.getInstance().setDayMode(day);
                ChapterIdentify contents = contentsFromTheMenu(open(txt).get());
                TextView chosen = contents.findViewById(R.id.content_1), other = contents.findViewById(R.id.bookmark_1);
                int chosenGround = ((GradientDrawable) chosen.getBackground().getCurrent()).getColor().getDefaultColor();
                int otherGround = ((GradientDrawable) other.getBackground().getCurrent()).getColor().getDefaultColor();
                assertTrue(chosen.isSelected() && !other.isSelected() && chosenGround != otherGround);
                assertTrue("day " + day, ColorUtils.calculateContrast(chosen.getCurrentTextColor(), chosenGround) >= 4.5);
                assertTrue("day " + day, ColorUtils.calculateContrast(other.getCurrentTextColor(), otherGround) >= 4.5);
            }
        } finally {
            ReadSettings.getInstance().setDayMode(true);
        }
    }

    /** Taps the page's middle and picks Contents in the menu shown, by touch: the contents started. */
    static ChapterIdentify contentsFromTheMenu(TextViewerActivity reader) throws Exception {
        tap(reader.textDraw, reader.textDraw.getWidth() / 2f, reader.textDraw.getHeight() / 2f);
        idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(reader.getWindowManager())).getViews();
        ListView items = windows.get(windows.size() - 1).findViewById(androidx.appcompat.R.id.expanded_menu);
        assertNotNull("no menu shown", items);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (((TextView) item.findViewById(androidx.appcompat.R.id.title)).getText().toString().equals(reader.getString(R.string.reader_contents))) {
                tap(items, item.getLeft() + item.getWidth() / 2f, item.getTop() + item.getHeight() / 2f);
            }
        }
        idle();
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(ChapterIdentify.class.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(ChapterIdentify.class, started).setup().get();
    }

    @Test
    public void longPressSelectsTextAndKeepsItAsANote() throws Exception {
        File txt = write(tmp.getRoot(), "notes.txt", "A quiet harbour town woke up slowly that morning.\nBoats rocked.\n");
        TextViewerActivity reader = open(txt).get();
        TextDraw view = reader.textDraw;
        longPress(view);

        assertNotNull(reader.notePopup);
        assertTrue(reader.notePopup.isShowing());
        // The selection's handles stand at the selected paragraph's line, not at the top.
        float lineTop = -1;
        for (ReadPage p : view.getCurrentPage().getParagraphs()) {
            if (p instanceof TextLayoutPage && lineTop < 0) {
                lineTop = p.getTopOffset();
            }
        }
        assertTrue(bitmapTops(view).toString(), bitmapTops(view).contains(lineTop));
        RecyclerView notes = reader.notePopup.getContentView().findViewById(R.id.notes);
        notes.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
        notes.layout(0, 0, 800, 200);
        notes.getChildAt(0).performClick();
        idle();
        assertTrue(marks(view).size() > 0);
        // The mark lies on the noted line (1 dp over its top), not one top padding lower.
        assertEquals(lineTop - AppUtils.getFrameDpInt(1.0f), marks(view).get(0).top, 1);

        Cursor saved = DatabaseManager.getShelfDatabase().queryNotesForFile(txt.getAbsolutePath(), "", "", 0, "");
        int id;
        try {
            assertEquals(1, saved.getCount());
            saved.moveToFirst();
            id = saved.getInt(0);
        } finally {
            saved.close();
        }

        // A tap on the noted text opens the note in the notes list, to be edited or deleted.
        tap(view, view.getWidth() / 2f, view.getHeight() / 5f);
        idle();
        Intent list = shadowOf(reader).getNextStartedActivity();
        assertEquals(BookNoteEditListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals(String.valueOf(id), list.getStringExtra(BookNoteEditListActivity.EXTRA_BOOK_NOTE_IDS));

        // Deleted there, the note is gone from the page on return: no mark, and a tap opens nothing.
        DatabaseManager.getShelfDatabase().markNoteDeleted(id);
        shadowOf(reader).receiveResult(list, Activity.RESULT_CANCELED, null);
        assertEquals(0, marks(view).size());
        tap(view, view.getWidth() / 2f, view.getHeight() / 5f);
        idle();
        assertNull(shadowOf(reader).getNextStartedActivity());
    }

    /** The note marks the page shown draws under its text. */
    static List<RectF> marks(TextDraw view) {
        List<RectF> marks = new ArrayList<>();
        view.getCurrentPage().getRenderer().drawAll(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawRect(RectF rect, Paint paint) {
                marks.add(new RectF(rect));
            }
        }, new Paint(), null);
        return marks;
    }

    public static void tapFirstItem(RecyclerView list, int index) {
        list.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 800, 400);
        list.getChildAt(index).performClick();
    }

    /**
     * Errors are reported from the reader: one in the chapter from the menu (70032), one in a
     * selected passage from its note menu, with the kinds of error the server offers (8100, 8101).
     */
    @Test
    public void errorsAreReportedFromTheReader() throws Exception {
        TestServer.start();
        File txt = write(tmp.getRoot(), "errata.txt", "A quiet harbour town woke up slowly that morning.\nBoats rocked.\n");
        TextViewerActivity reader = open(txt).get();

        shadowOf(reader).clickMenuItem(8);
        Intent started = shadowOf(reader).getNextStartedActivity();
        assertEquals(ReadErrorReportActivity.class.getName(), started.getComponent().getClassName());
        ReadErrorReportActivity report = Robolectric.buildActivity(ReadErrorReportActivity.class, started).setup().get();
        report.findViewById(R.id.error_report_type_2).performClick();
        report.findViewById(R.id.commit).performClick();
        for (int i = 0; i < 50 && !report.isFinishing(); i++) {
            idle();
        }
        assertTrue(report.isFinishing());

        TextDraw view = reader.textDraw;
        longPress(view);
        tapFirstItem((RecyclerView) reader.notePopup.getContentView().findViewById(R.id.notes), 2);
        TranslateErrorDialog passage = null;
        for (int i = 0; i < 50 && passage == null; i++) {
            idle();
            if (ShadowDialog.getLatestDialog() instanceof TranslateErrorDialog) {
                passage = (TranslateErrorDialog) ShadowDialog.getLatestDialog();
            }
        }
        assertNotNull(passage);
        // the dialog shows its Submit button, not a blank panel
        assertTrue(passage.findViewById(R.id.submit).getHeight() > 0);
        tapFirstItem((RecyclerView) passage.findViewById(R.id.error_types), 0);
        passage.findViewById(R.id.submit).performClick();
        for (int i = 0; i < 50 && passage.isShowing(); i++) {
            idle();
        }
        assertFalse(passage.isShowing());
    }

    /** A passage selected from inside a paragraph is reported with that paragraph. */
    @Test
    public void aPassageFromInsideAParagraphIsReported() throws Exception {
        TestServer.start();
        TextViewerActivity reader = open(write(tmp.getRoot(), "quay.txt", "Dusk fell on the quay. The lamps came on.\nGulls cried.\n")).get();
        List<ReadPage> paragraphs = reader.textDraw.getCurrentPage().getParagraphs();
        ChapterRange range = new ChapterRange();
        range.setStartTime(paragraphs.get(paragraphs.size() - 1).getEndOffset() + 5);
        range.setLabel("cried.");
        reader.reportText(range);
        for (int i = 0; i < 50 && !(ShadowDialog.getLatestDialog() instanceof TranslateErrorDialog); i++) {
            idle();
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof TranslateErrorDialog);
    }

    /** The y at which the view draws each of its bitmaps. */
    static List<Float> bitmapTops(View view) {
        List<Float> tops = new ArrayList<>();
        view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawBitmap(Bitmap bitmap, float left, float top, Paint paint) {
                tops.add(top);
            }
        });
        return tops;
    }

    /** A selected passage is shared as a picture of the note with its date. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void selectedTextIsSharedAsAnImage() throws Exception {
        // The picture carries the reader's name and head: a session, as every start gets one.
        TestReader.signIn(false);
        File txt = write(tmp.getRoot(), "share.txt", "The lighthouse keeper counted every ship that passed.\nGulls cried.\n");
        TextViewerActivity reader = open(txt).get();
        Intent send = shareNote(reader).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The picture is a light card, not black around the cover (a JPEG keeps no transparency).
        assertTrue(Color.red(sharedPicture().getPixel(2, 2)) > 200);
    }

    /** Long-presses the page's first lines and picks Share: the chooser the reader starts. */
    static Intent shareNote(TextViewerActivity reader) throws Exception {
        // Each test has files of its own, where a phone keeps the app's: FileProvider lets go of
        // the roots it read in an earlier test.
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        longPress(reader.textDraw);
        tapFirstItem((RecyclerView) reader.notePopup.getContentView().findViewById(R.id.notes), 1);
        Intent chooser = null;
        for (int i = 0; i < 100 && chooser == null; i++) {
            idle();
            chooser = shadowOf(reader).getNextStartedActivity();
        }
        assertNotNull(chooser);
        return chooser;
    }

    static Bitmap sharedPicture() {
        return BitmapFactory.decodeFile(StorageUtils.ensureDirectory("temp") + "/share_note.jpg");
    }

    /** The menu's listen entry reads the page aloud with Android's engine; the sleep timer ends it. */
    @Test
    public void listenReadsThePageAloudUntilTheSleepTimerRunsOut() throws Exception {
        PlaySettings.setSimulateType(PlaySettings.SIMULATE_ALT);
        PlaySettings.setReadMode(1);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 2000; i++) {
            text.append("Wave ").append(i).append(" rolled in. The gulls cried.\n");
        }
        TextViewerActivity reader = open(write(tmp.getRoot(), "sea.txt", text.toString())).get();
        ShadowTextToSpeech.addLanguageAvailability(LocaleHelper.getLocale(reader));

        shadowOf(reader).clickMenuItem(4);
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        assertTrue(tts.getSpokenTextList().get(0).endsWith("Wave 0 rolled in."));
        assertTrue(reader.isListening());

        // The listen panel's sleep timer runs out: reading aloud stops there.
        reader.startTimer(2);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(tts.isShutdown());
        assertFalse(reader.isListening());
        int spoken = tts.getSpokenTextList().size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(spoken, tts.getSpokenTextList().size());
    }

    /** The eye-rest timer armed while reading one book stays armed after switching to another. */
    @Test
    public void eyeRestTimerOutlastsASwitchOfBooks() throws Exception {
        ReadSettings.getInstance().setCumulateTime(1);
        try {
            ActivityController<TextViewerActivity> first = open(write(tmp.getRoot(), "one.txt", "The first book.\n"));
            for (int i = 0; i < 50 && !EyestrainManager.active; i++) {
                Thread.sleep(20);
            }
            assertTrue(EyestrainManager.active);
            first.pause().stop().destroy();
            open(write(tmp.getRoot(), "two.txt", "The second book.\n"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            Thread.sleep(200);
            assertTrue(EyestrainManager.active);
        } finally {
            ReadSettings.getInstance().setCumulateTime(0);
            EyestrainManager.cancelTimer();
        }
    }

    /** The eye-rest reminder comes over the reader; its listen button goes back to the book read aloud. */
    @Test
    public void eyeRestReminderTurnsTheReaderToListening() throws Exception {
        PlaySettings.setSimulateType(PlaySettings.SIMULATE_ALT);
        StringBuilder text = new StringBuilder();
        for (int i = 0; i < 300; i++) {
            text.append("Lamp ").append(i).append(" burned low. The keeper rested her eyes.\n");
        }
        ActivityController<TextViewerActivity> reader = open(write(tmp.getRoot(), "rest.txt", text.toString()));
        EyestrainManager.startEyestrainActivity();
        Intent started = shadowOf(reader.get()).getNextStartedActivity();
        assertEquals(EyestrainActivity.class.getName(), started.getComponent().getClassName());
        EyestrainActivity rest = Robolectric.buildActivity(EyestrainActivity.class, started).setup().get();
        TextView message = (TextView) ((ViewGroup) rest.findViewById(R.id.eye_layout)).getChildAt(0);
        assertEquals(rest.getString(R.string.eye_rest_title), message.getText().toString());
        assertTrue(message.isShown());
        rest.findViewById(R.id.btn_listen_goto).performClick();
        assertTrue(rest.isFinishing());

        ShadowTextToSpeech.addLanguageAvailability(LocaleHelper.getLocale(reader.get()));
        reader.pause().resume();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        assertTrue(String.join("|", tts.getSpokenTextList()), String.join("", tts.getSpokenTextList()).contains("Lamp 0 burned low."));
        assertTrue(reader.get().isListening());
    }

    /** The menu's brightness panel lies on a background and its percentage reads on it. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void brightnessPanelShowsItsPercentageReadably() throws Exception {
        TextViewerActivity reader = open(write(tmp.getRoot(), "lamp.txt", "The lamp burned low.\n")).get();
        shadowOf(reader).clickMenuItem(5);
        idle();
        View panel = reader.findViewById(R.id.panel_bright_content);
        TextView percent = reader.findViewById(R.id.txt_percent);
        assertTrue(percent.isShown());
        Bitmap drawn = Bitmap.createBitmap(panel.getWidth(), panel.getHeight(), Bitmap.Config.ARGB_8888);
        panel.draw(new Canvas(drawn));
        // Beside the text, inside the percentage's box: what the text is laid on.
        int ground = drawn.getPixel(percent.getLeft() + ((View) percent.getParent()).getLeft() + 1,
                percent.getTop() + ((View) percent.getParent()).getTop() + 1);
        int ink = percent.getCurrentTextColor();
        assertEquals(255, Color.alpha(ink));
        assertEquals(255, Color.alpha(ground));
        assertTrue(Math.abs(Color.red(ink) - Color.red(ground)) + Math.abs(Color.green(ink) - Color.green(ground))
                + Math.abs(Color.blue(ink) - Color.blue(ground)) > 200);
        // "System brightness" reads whole: all its lines lie inside its button.
        TextView system = reader.findViewById(R.id.btn_system_bright);
        assertTrue(system.getTotalPaddingTop() + system.getLayout().getHeight() + system.getTotalPaddingBottom() <= system.getHeight());
    }

    /** Whether text of colour ink, its alpha laid over ground, stands apart from ground as the brightness test asks. */
    static boolean readsOn(int ink, int ground) {
        float a = Color.alpha(ink) / 255f;
        int apart = 0;
        for (int shift = 0; shift <= 16; shift += 8) {
            int g = ground >> shift & 0xff;
            apart += Math.abs(Math.round(a * (ink >> shift & 0xff) + (1 - a) * g) - g);
        }
        return apart > 200;
    }

    /** The colour drawn just inside the view's top left corner, on the whole window drawn. */
    static int groundOf(View view) {
        View window = view.getRootView();
        Bitmap drawn = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(drawn));
        int[] at = new int[2];
        view.getLocationInWindow(at);
        return drawn.getPixel(at[0] + 1, at[1] + 1);
    }

    /** The read-aloud panel at night: its percentage, timer, stop label and timer buttons read on what they lie on. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listenPanelReadsAtNight() throws Exception {
        ReadSettings.getInstance().setDayMode(false);
        try {
            TextViewerActivity reader = listenTimers();
            ViewGroup exit = reader.findViewById(R.id.layout_exit_read);
            for (TextView text : new TextView[] {reader.findViewById(R.id.TextViewPercent), reader.findViewById(R.id.currentTimemh),
                    (TextView) exit.getChildAt(0), reader.findViewById(R.id.time_notime), reader.findViewById(R.id.time_30)}) {
                assertTrue(text.getText().toString(), text.isShown() && readsOn(text.getCurrentTextColor(), groundOf(text)));
            }
        } finally {
            ReadSettings.getInstance().setDayMode(true);
        }
    }

    /** Taps the page's middle and, in the menu shown, presses the Listen entry a moment: the entry is picked as the finger lifts. */
    static void listenFromTheMenu(TextViewerActivity reader) throws Exception {
        tap(reader.textDraw, reader.textDraw.getWidth() / 2f, reader.textDraw.getHeight() / 2f);
        idle();
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(reader.getWindowManager())).getViews();
        ListView items = windows.get(windows.size() - 1).findViewById(androidx.appcompat.R.id.expanded_menu);
        for (int i = 0; i < items.getChildCount(); i++) {
            View item = items.getChildAt(i);
            if (((TextView) item.findViewById(androidx.appcompat.R.id.title)).getText().toString().equals(reader.getString(R.string.reader_listen))) {
                long t = SystemClock.uptimeMillis();
                float x = item.getLeft() + item.getWidth() / 2f, y = item.getTop() + item.getHeight() / 2f;
                items.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
                idle();
                items.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, x, y, 0));
            }
        }
    }

    /** Menu → Listen starts reading aloud; Listen again shows the listen panel. */
    static void listenPanel(TextViewerActivity reader) throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(LocaleHelper.getLocale(reader));
        listenFromTheMenu(reader);
        idle();
        shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        listenFromTheMenu(reader);
    }

    /** Read into the book, menu → Listen → Listen: the read-aloud panel opens at the reader's percentage, not 0%. */
    @Test
    public void listenPanelOpensWhereTheReaderIs() throws Exception {
        PlaySettings.setSimulateType(PlaySettings.SIMULATE_ALT);
        PlaySettings.setReadMode(1);
        TextViewerActivity reader = open(write(tmp.getRoot(), "tide.txt", "The tide turned over the sands.\n".repeat(300))).get();
        for (int i = 0; i < 5; i++) {
            tap(reader.textDraw, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2f);
            idle();
        }
        listenPanel(reader);
        int percent = (int) (reader.textDraw.getReadPercent() * 100);
        assertTrue(String.valueOf(percent), percent > 0);
        TextView shown = reader.findViewById(R.id.TextViewPercent);
        assertTrue(shown.isShown());
        assertEquals(percent + "%", shown.getText().toString());
    }

    /** From a low percent, a finger's tap at the middle of the read-aloud panel's bar jumps to 50% (before, 49.2%: the percent beside the bar went from "1.5%" to "50%" and the bar, laid out again, was wider under the finger). */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listenBarTapAtItsMiddleJumpsToHalf() throws Exception {
        PlaySettings.setSimulateType(PlaySettings.SIMULATE_ALT);
        PlaySettings.setReadMode(1);
        TextViewerActivity reader = open(write(tmp.getRoot(), "tide.txt", "The tide turned over the sands.\n".repeat(3000))).get();
        listenPanel(reader);
        idle();
        SeekBar bar = reader.findViewById(R.id.listen_progress_seekBar);
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        float x = at[0] + bar.getWidth() / 2f, y = at[1] + bar.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View window = reader.getWindow().getDecorView();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        idle();
        window.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        idle();
        // The bar is per mille: within one step of half.
        assertEquals(0.5, reader.textDraw.getReadPercent(), 0.001);
    }

    /** An HTML file paged by taps shows in its footer the share of it read (before, about double). */
    @Test
    public void htmlFooterShowsTheShareRead() throws Exception {
        StringBuilder html = new StringBuilder("<html><body>");
        for (int i = 0; i < 300; i++) {
            html.append("<p>Para ").append(i).append(" and the tide came in.</p>");
        }
        // The footer shows outside full screen: the share read (12.3%) beside the battery (100%).
        View fullScreen = Robolectric.buildActivity(SettingReadUIActivity.class).setup().get().findViewById(R.id.screen_control);
        fullScreen.performClick();
        try {
            TextViewerActivity reader = open(write(tmp.getRoot(), "tide.html", html.append("</body></html>").toString())).get();
            for (int i = 0; i < 3; i++) {
                tap(reader.textDraw, reader.textDraw.getWidth() - 10, reader.textDraw.getHeight() / 2f);
                idle();
            }
            int para = Integer.parseInt(pageText(reader).replaceFirst("(?s)^.*?Para (\\d+).*$", "$1"));
            Canvas canvas = new Canvas(Bitmap.createBitmap(reader.textDraw.getWidth(), reader.textDraw.getHeight(), Bitmap.Config.ARGB_8888));
            reader.textDraw.draw(canvas);
            ShadowCanvas drawn = Shadow.extract(canvas);
            String footer = "";
            for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
                if (drawn.getDrawnTextEvent(i).text.matches("\\d+\\.\\d%")) {
                    footer = drawn.getDrawnTextEvent(i).text;
                }
            }
            // 300 paragraphs of one length: the page's first paragraph tells the share read.
            assertEquals(footer, para / 3f, Float.parseFloat(footer.replace("%", "")), 2f);
        } finally {
            fullScreen.performClick();
        }
    }

    /** A book read aloud, with the listen panel's timer list opened by a tap. */
    TextViewerActivity listenTimers() throws Exception {
        PlaySettings.setSimulateType(PlaySettings.SIMULATE_ALT);
        PlaySettings.setReadMode(1);
        TextViewerActivity reader = open(write(tmp.getRoot(), "dusk.txt", "Dusk fell on the bay.\n".repeat(50))).get();
        listenPanel(reader);
        View timer = reader.findViewById(R.id.ll_newTimer);
        tap(timer, timer.getWidth() / 2f, timer.getHeight() / 2f);
        idle();
        return reader;
    }

    /** By day the chosen timer button's text reads on its ground (4.5:1), a ground apart from the other buttons'. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void listenPanelTimerReadsByDay() throws Exception {
        TextViewerActivity reader = listenTimers();
        TextView chosen = reader.findViewById(R.id.time_notime);
        assertTrue(chosen.isShown() && ColorUtils.calculateContrast(chosen.getCurrentTextColor(), groundOf(chosen)) >= 4.5);
        assertNotEquals(groundOf(reader.findViewById(R.id.time_30)), groundOf(chosen));
    }
}
