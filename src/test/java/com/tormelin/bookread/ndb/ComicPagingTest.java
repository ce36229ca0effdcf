/*
 * Builds small CBZ archives of blank PNG pages that differ only in width, opens them in
 * ComicActivity under Robolectric, and identifies the page on screen by the width of the bitmap it
 * shows. strip and the wide-page test write the archives, while tap and the volume-key events
 * drive the activity. showWidth waits on both real time and the main looper until exactly the
 * expected page is in view, and returns what it saw so each assertion reports the actual widths.
 */
package com.tormelin.bookread.ndb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.tormelin.R;
import com.tormelin.bookread.text.TextViewerActivityTest;
import com.tormelin.database.DatabaseManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** A comic's pages turn forward and back with the volume keys, in name order. */
@RunWith(RobolectricTestRunner.class)
public class ComicPagingTest {
    /**
     * A fresh folder for each test holds the archives, and JUnit deletes it when the test ends.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Runs before every test, so each test begins by closing whatever DatabaseManager holds
        // open.
        DatabaseManager.closeAll();
    }

    /** Waits until the only page in view shows a picture of the given width; returns the widths in view. */
    private static Set<Integer> showWidth(ComicActivity comic, int width) throws Exception {
        Set<Integer> shown = new HashSet<>();
        // Runs at most 50 rounds, about 1 s of real sleep and 5 s of looper time, and stops once
        // exactly one width, the wanted one, is in view; two pages side by side give two widths
        // and keep it waiting.
        for (int i = 0; i < 50 && !shown.equals(Set.of(width)); i++) {
            // The real sleep lets threads outside the main looper make progress, because idleFor
            // only advances the looper's own clock.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // Cleared every round, so only the views of the latest round count.
            shown.clear();
            // The single view and the left and right pair are all checked; a view counts only when
            // it is visible and holds a BitmapDrawable.
            for (int id : new int[] {R.id.imageView, R.id.imageViewLeft, R.id.imageViewRight}) {
                ImageView view = comic.findViewById(id);
                if (view.getVisibility() == View.VISIBLE && view.getDrawable() instanceof BitmapDrawable) {
                    shown.add(((BitmapDrawable) view.getDrawable()).getBitmap().getWidth());
                }
            }
        }
        // Returned rather than asserted here, so the caller's assertEquals shows what was on
        // screen when the wait ran out.
        return shown;
    }

    private File strip() throws Exception {
        // The nanoTime in the name gives every call a new file at a new path.
        File cbz = new File(tmp.getRoot(), "strip" + System.nanoTime() + ".cbz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cbz))) {
            // Entries are written as 30, 10, 20, which differs from name order; the tests expect
            // 10, then 20, then 30, so the pages must be taken by name (p10.png, p20.png, p30.png)
            // and not by entry order.
            for (int width : new int[] {30, 10, 20}) {
                ByteArrayOutputStream png = new ByteArrayOutputStream();
                // The height is fixed at 30, so width alone tells the pages apart; PNG is
                // lossless, and the quality argument does not affect it.
                Bitmap.createBitmap(width, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
                zip.putNextEntry(new ZipEntry("p" + width + ".png"));
                zip.write(png.toByteArray());
                zip.closeEntry();
            }
        }
        return cbz;
    }

    private static void tap(ComicActivity comic, float x, float y) {
        long t = android.os.SystemClock.uptimeMillis();
        // Down and up share the down time t and come 50 ms apart at the same point, making a short
        // tap with no movement.
        comic.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        comic.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void volumeKeysTurnTheComicsPages() throws Exception {
        File cbz = strip();
        ComicActivity comic = Robolectric.buildActivity(ComicActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(cbz))).setup().get();
        // p10 comes first by name, so it is the opening page.
        assertEquals(Set.of(10), showWidth(comic, 10));

        // Volume down steps forward from 10 to 20 and then to 30, and volume up steps back to 20.
        comic.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(Set.of(20), showWidth(comic, 20));
        comic.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(Set.of(30), showWidth(comic, 30));
        comic.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(Set.of(20), showWidth(comic, 20));
    }

    /** A comic left on its second page opens again on that page. */
    @Test
    public void aComicOpensAgainOnThePageLeft() throws Exception {
        File cbz = strip();
        ComicActivity comic = Robolectric.buildActivity(ComicActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(cbz))).setup().get();
        assertEquals(Set.of(10), showWidth(comic, 10));
        comic.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(Set.of(20), showWidth(comic, 20));
        // The second activity below opens the same path, so the page reached here must already be
        // kept when this one finishes.
        comic.finish();

        ComicActivity again = Robolectric.buildActivity(ComicActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(cbz))).setup().get();
        assertEquals(Set.of(20), showWidth(again, 20));
    }

    /** A page wider than 640 is shown scaled down to 640 wide. */
    @Test
    public void aWidePageIsScaledDownTo640() throws Exception {
        File cbz = new File(tmp.getRoot(), "wide.cbz");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(cbz))) {
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            // At 1000 wide this page is above the 640 limit and is expected to appear 640 wide.
            Bitmap.createBitmap(1000, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
            zip.putNextEntry(new ZipEntry("p1.png"));
            zip.write(png.toByteArray());
            zip.closeEntry();
        }
        ComicActivity comic = Robolectric.buildActivity(ComicActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(cbz))).setup().get();
        assertEquals(Set.of(640), showWidth(comic, 640));
    }

    /** A tap in the middle brings up the controls and a second one hides them; a tap on the right quarter turns the page. */
    @Test
    public void tapsTurnThePageAndShowTheControls() throws Exception {
        ComicActivity comic = Robolectric.buildActivity(ComicActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.fromFile(strip()))).setup().get();
        assertEquals(Set.of(10), showWidth(comic, 10));
        View root = comic.getWindow().getDecorView();
        // The controls start hidden, so the centre tap below is what shows them.
        assertEquals(View.GONE, comic.findViewById(R.id.rotatelayout).getVisibility());

        tap(comic, root.getWidth() / 2f, root.getHeight() / 2f);
        // Gives the looper 300 ms so work posted by the tap runs before the visibility checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertEquals(View.VISIBLE, comic.findViewById(R.id.rotatelayout).getVisibility());
        assertEquals(View.VISIBLE, comic.findViewById(R.id.main_comic_titleLayout).getVisibility());
        tap(comic, root.getWidth() / 2f, root.getHeight() / 2f);
        // The second centre tap is checked with no idling in between.
        assertEquals(View.GONE, comic.findViewById(R.id.rotatelayout).getVisibility());

        // 0.9 of the width lies inside the right quarter (past 0.75), so this tap turns from p10
        // to p20.
        tap(comic, root.getWidth() * 0.9f, root.getHeight() / 2f);
        assertEquals(Set.of(20), showWidth(comic, 20));
    }
}
