package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.R;

import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.common.HistoryOpener;
import com.tormelin.database.DatabaseManager;
import com.tormelin.favorite.model.FavoriteItem;
import com.tormelin.host.TestServer;
import com.tormelin.mainutil.UserInfoManager;
import com.tormelin.mvp.endrecommend.EndRecommenActivity;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;
import com.tormelin.setting.ReadSettings;
import com.tormelin.setting.SettingAll;
import com.tormelin.zone.ndaction.NdActionDispatcher;
import com.tormelin.zone.novelzone.ROChapterActivity;
import com.tormelin.zone.style.StyleActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import server.ApiServer;

/** An online book of the store, read chapter by chapter. */
@RunWith(RobolectricTestRunner.class)
public class OnlineChapterReadTest {
    private Activity host;

    @Before
    public void setUp() throws Exception {
        DatabaseManager.closeAll();
        TestServer.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * A book read online through its read link stays on its first chapter until the reader turns
     * past that chapter's end, then goes on into the next chapter, downloaded as it is reached.
     */
    @Test
    public void onlineBookReadsOnIntoTheNextChapter() throws Exception {
        TextViewerActivity reader = NdlStubOpenTest.readOnline(host, 1003, "The Orchard Letters");
        for (int i = 0; i < 5; i++) {
            TextViewerActivityTest.idle();
        }
        assertTrue(TextViewerActivityTest.pageText(reader), TextViewerActivityTest.pageText(reader).contains("Chapter 1"));

        for (int i = 0; i < 10 && !TextViewerActivityTest.pageText(reader).contains("Chapter 2"); i++) {
            reader.textDraw.nextPage();
            TextViewerActivityTest.idle();
        }
        assertTrue(TextViewerActivityTest.pageText(reader), TextViewerActivityTest.pageText(reader).contains("Chapter 2"));
    }

    /** A chapter picked from the contents reads on into the one after it. */
    @Test
    public void aChapterPickedFromTheContentsReadsOnIntoTheNext() throws Exception {
        Intent page = new Intent(host, StyleActivity.class)
                .putExtra(StyleActivity.CODE_VISIT_URL, "ndaction:readbyte(" + ApiServer.BASE + "?ActionID=8001&BookId=1001)");
        StyleActivity book = Robolectric.buildActivity(StyleActivity.class, page).setup().get();
        ROChapterActivity contents = Robolectric.buildActivity(ROChapterActivity.class, ChapterPurchaseTest.tap(book, "Contents")).setup().get();
        ListView list = ChapterPurchaseTest.findList(contents.getWindow().getDecorView());
        ChapterPurchaseTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 12);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent started = null;
        for (int i = 0; i < 50 && (started = shadowOf(contents).getNextStartedActivity()) == null; i++) {
            TextViewerActivityTest.idle();
        }
        TextViewerActivity reader = TextViewerActivityTest.waitForPage(Robolectric.buildActivity(TextViewerActivity.class, started).setup().get());
        assertTrue(TextViewerActivityTest.pageText(reader), TextViewerActivityTest.pageText(reader).contains("Chapter 2"));

        // Turned past its end: the next chapter's heading, not this one's again.
        String next = "";
        for (int i = 0; i < 10 && !next.contains("Chapter"); i++) {
            reader.textDraw.nextPage();
            TextViewerActivityTest.idle();
            next = TextViewerActivityTest.pageText(reader);
        }
        assertTrue(next, next.contains("Chapter 3"));
    }

    /** Back over a chapter border come the pages shown going on, the chapter's last first, down to its heading; in Curl and in Scroll. */
    @Test
    public void pagingBackOverAChapterBorderGivesThePagesShown() throws Exception {
        SettingAll settings = Robolectric.buildActivity(SettingAll.class).setup().get();
        try {
            for (int mode : new int[]{R.id.turn_page_sim_tv, R.id.turn_page_ud_tv}) {
                settings.findViewById(mode).performClick();
                TextViewerActivity reader = NdlStubOpenTest.readOnline(host, 1001, "The Lantern Keeper");
                TextViewerActivityTest.idle();
                TextViewerActivityTest.turnOnAndBack(reader, "Chapter 3");
            }
        } finally {
            settings.findViewById(R.id.turn_page_sim_tv).performClick();
        }
    }

    /** Opens the book from its read link and taps the page's right edge until Chapter 2 shows. */
    private TextViewerActivity tapIntoChapter2(int bookId, String name) throws Exception {
        TextViewerActivity reader = NdlStubOpenTest.readOnline(host, bookId, name);
        TextDraw view = reader.textDraw;
        for (int i = 0; i < 10 && !TextViewerActivityTest.pageText(reader).contains("Chapter 2"); i++) {
            TextViewerActivityTest.tap(view, view.getWidth() - 10, view.getHeight() / 2f);
            TextViewerActivityTest.idle();
        }
        assertTrue(TextViewerActivityTest.pageText(reader), TextViewerActivityTest.pageText(reader).contains("Chapter 2"));
        return reader;
    }

    /**
     * A book left on its paid chapter and opened again from Last read shows that chapter's
     * pay panel; its Unlock now buys that chapter.
     */
    @Test
    public void theReopenedPaidChapterIsBoughtByUnlockNow() throws Exception {
        TestReader.signIn(true);
        UserInfoManager.loadUserInfoNow();
        NdActionDispatcher dispatcher = NdActionDispatcher.create(host);
        dispatcher.cancelTimer();
        dispatcher.dispatchUrl(NdlStubOpenTest.readLink(1005, "Ash and Amber"), false);
        ActivityController<TextViewerActivity> left = Robolectric.buildActivity(TextViewerActivity.class, NdlStubOpenTest.nextStarted(host)).setup();
        TextViewerActivity first = TextViewerActivityTest.waitForPage(left.get());
        for (int i = 0; i < 50 && ChapterPurchaseTest.payPanel(first) == null; i++) {
            first.textDraw.nextPage();
            TextViewerActivityTest.idle();
        }
        TextViewerActivityTest.leave(left);
        // Last read tapped later than two seconds after the read link: not taken for its repeat
        dispatcher.cancelTimer();
        new HistoryOpener(host, null).open();
        TextViewerActivity reader = TextViewerActivityTest.waitForPage(
                Robolectric.buildActivity(TextViewerActivity.class, NdlStubOpenTest.nextStarted(host)).setup().get());
        ChapterPurchaseTest.waitFor(() -> ChapterPurchaseTest.payPanel(reader) != null);
        ChapterPurchaseTest.tapInPanel(reader, ChapterPurchaseTest.payPanel(reader), R.id.unlock);
        ChapterPurchaseTest.waitFor(() -> ChapterPurchaseTest.bought("1005003"));
    }

    /**
     * A book left on Chapter 2's last page, Chapter 3's first laid out behind it, is kept
     * in History at 100%, as its footer reads; Last read opens that page again.
     */
    @Test
    public void aChaptersLastPageIsKeptAtItsFootersHundredPercent() throws Exception {
        NdActionDispatcher dispatcher = NdActionDispatcher.create(host);
        dispatcher.cancelTimer();
        dispatcher.dispatchUrl(NdlStubOpenTest.readLink(1001, "The Lantern Keeper"), false);
        ActivityController<TextViewerActivity> left = Robolectric.buildActivity(TextViewerActivity.class, NdlStubOpenTest.nextStarted(host)).setup();
        TextDraw view = TextViewerActivityTest.waitForPage(left.get()).textDraw;
        for (int i = 0; i < 30 && !(view.getCurrentPage().getPageData().chapterIndex == 1 && view.getCurrentPage().valid); i++) {
            TextViewerActivityTest.tap(view, view.getWidth() - 10, view.getHeight() / 2f);
            TextViewerActivityTest.idle();
            TextViewerActivityTest.waitForPage(left.get());
        }
        for (int i = 0; i < 50 && view.getPageList().getAt(3) == null; i++) {
            TextViewerActivityTest.idle();
        }
        assertEquals(2, view.getPageList().getAt(3).getPageData().chapterIndex);
        long at = view.getCurrentPage().getFirstPosition();
        TextViewerActivityTest.leave(left);
        assertEquals(100, DatabaseManager.getShelfDatabase().getRecentHistory(1).get(0).getChapterId());

        dispatcher.cancelTimer();
        new HistoryOpener(host, null).open();
        TextDraw again = TextViewerActivityTest.waitForPage(
                Robolectric.buildActivity(TextViewerActivity.class, NdlStubOpenTest.nextStarted(host)).setup().get()).textDraw;
        assertEquals(1, again.getCurrentPage().getPageData().chapterIndex);
        assertEquals(at, again.getCurrentPage().getFirstPosition());
    }

    /** The reader's Contents of a book read online lists its chapters; the one picked opens. */
    @Test
    public void theOnlineContentsOpenThePickedChapter() throws Exception {
        TextViewerActivity reader = NdlStubOpenTest.readOnline(host, 1003, "The Orchard Letters");
        shadowOf(reader).clickMenuItem(2);
        Intent open = shadowOf(reader).getNextStartedActivity();
        ROChapterActivity contents = Robolectric.buildActivity(ROChapterActivity.class, open).setup().get();
        ListView list = ChapterPurchaseTest.findList(contents.getWindow().getDecorView());
        ChapterPurchaseTest.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 8);
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        for (int i = 0; i < 50 && !contents.isFinishing(); i++) {
            TextViewerActivityTest.idle();
        }
        shadowOf(reader).receiveResult(open, shadowOf(contents).getResultCode(), shadowOf(contents).getResultIntent());
        for (int i = 0; i < 50 && (reader.textDraw.getCurrentPage() == null || !TextViewerActivityTest.pageText(reader).contains("Chapter 2")); i++) {
            TextViewerActivityTest.idle();
        }
        assertTrue(TextViewerActivityTest.pageText(reader), TextViewerActivityTest.pageText(reader).contains("Chapter 2"));
    }

    /** The reader's Contents of a book read online list its bookmarks; the one tapped opens its chapter. */
    @Test
    public void theOnlineContentsListTheBookmarksAndOpenOne() throws Exception {
        TextViewerActivity reader = NdlStubOpenTest.readOnline(host, 1001, "The Lantern Keeper");
        shadowOf(reader).clickMenuItem(1);
        reader.openChapter(1);
        for (int i = 0; i < 50 && !TextViewerActivityTest.pageText(reader).contains("Chapter 2"); i++) {
            TextViewerActivityTest.idle();
        }
        shadowOf(reader).clickMenuItem(1);
        reader.openChapter(0);
        for (int i = 0; i < 50 && !TextViewerActivityTest.pageText(reader).contains("Chapter 1"); i++) {
            TextViewerActivityTest.idle();
        }
        shadowOf(reader).clickMenuItem(2);
        Intent open = shadowOf(reader).getNextStartedActivity();
        ROChapterActivity contents = Robolectric.buildActivity(ROChapterActivity.class, open).setup().get();
        contents.findViewById(R.id.bookmark_1).performClick();
        ViewGroup frame = contents.findViewById(R.id.frame);
        ListView marks = frame.getChildAt(frame.getChildCount() - 1).findViewById(R.id.listView);
        assertEquals(2, marks.getAdapter().getCount());
        int at = ((FavoriteItem) marks.getAdapter().getView(0, null, marks).getTag()).getLastChapterIndex() == 1 ? 0 : 1;
        // tapped later than two seconds after the book's opening: not taken for a repeat of its read link
        NdActionDispatcher.create(contents).cancelTimer();
        marks.performItemClick(marks.getAdapter().getView(at, null, marks), at, at);
        for (int i = 0; i < 50 && !contents.isFinishing(); i++) {
            TextViewerActivityTest.idle();
        }
        shadowOf(reader).receiveResult(open, shadowOf(contents).getResultCode(), shadowOf(contents).getResultIntent());
        for (int i = 0; i < 50 && !TextViewerActivityTest.pageText(reader).contains("Chapter 2"); i++) {
            TextViewerActivityTest.idle();
        }
        assertTrue(TextViewerActivityTest.pageText(reader), TextViewerActivityTest.pageText(reader).contains("Chapter 2"));
    }

    /** A chapter the pages run on into brings its info (30010) and paragraph comments (31002): its bubble shows. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aChapterTurnedIntoBringsItsParagraphComments() throws Exception {
        TestReader.signIn(false);
        TestReader.request("ActionID=31001&BookId=1003&ChapterId=1003002&PIndex=2&Content=Lovely&Sid=" + NetWriter.getSessionID());
        ReadSettings.getInstance().setRightGestureEnabled(true);
        try {
            TextDraw view = tapIntoChapter2(1003, "The Orchard Letters").textDraw;
            ChapterPurchaseTest.waitFor(() -> CommentActivityTest.bubble(view) != null);
            assertNotNull(view.getCurrentPage().getPageData().chapterResponse);
        } finally {
            ReadSettings.getInstance().setRightGestureEnabled(false);
        }
    }

    /**
     * Turned on into Chapter 2, the reader acts on it: a note on an indented
     * paragraph is kept and marked there, its bubble opens its comments, a bookmark is kept on its
     * file and the settings' return lays it out again.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void chapter2TurnedIntoTakesTheNoteBubbleBookmarkAndSettings() throws Exception {
        TestReader.signIn(false);
        TestReader.request("ActionID=31001&BookId=1001&ChapterId=1001002&PIndex=2&Content=Lovely&Sid=" + NetWriter.getSessionID());
        ReadSettings.getInstance().setRightGestureEnabled(true);
        try {
            TextViewerActivity reader = tapIntoChapter2(1001, "The Lantern Keeper");
            TextDraw view = reader.textDraw;
            String chapter2 = view.getCurrentPage().getPageData().filePath;
            float y = view.getCurrentPage().getParagraphs().get(3).getTopOffset() + 5;
            long t = SystemClock.uptimeMillis();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, view.getWidth() / 2f, y, 0));
            Thread.sleep(700);
            TextViewerActivityTest.idle();
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 800, MotionEvent.ACTION_UP, view.getWidth() / 2f, y, 0));
            RecyclerView notes = reader.notePopup.getContentView().findViewById(R.id.notes);
            notes.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.AT_MOST), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.AT_MOST));
            notes.layout(0, 0, 800, 200);
            notes.getChildAt(0).performClick();
            assertFalse(TextViewerActivityTest.marks(view).isEmpty());
            try (Cursor note = DatabaseManager.getShelfDatabase().queryNotesForFile(chapter2, "1001", "", 1, "")) {
                assertTrue(note.moveToFirst());
                assertEquals(1, note.getInt(note.getColumnIndexOrThrow("ChapterIndex")));
            }

            ChapterPurchaseTest.waitFor(() -> CommentActivityTest.bubble(view) != null);
            RectF bubble = CommentActivityTest.bubble(view);
            TextViewerActivityTest.tap(view, bubble.centerX(), bubble.centerY());
            ChapterPurchaseTest.waitFor(() -> reader.paraMarkPopup != null);
            ListView list = reader.paraMarkPopup.getContentView().findViewById(R.id.list_mark);
            assertEquals("Lovely", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.content)).getText().toString());

            shadowOf(reader).clickMenuItem(1);
            try (Cursor mark = DatabaseManager.getProgressDatabase().queryByBookId("1001")) {
                assertTrue(mark.moveToFirst());
                assertTrue(chapter2.endsWith(mark.getString(mark.getColumnIndexOrThrow("AbsoluteFileName"))));
                assertEquals(1, mark.getInt(mark.getColumnIndexOrThrow("ChapterIndex")));
            }

            long at = view.getCurrentPage().getFirstPosition();
            shadowOf(reader).clickMenuItem(3);
            shadowOf(reader).receiveResult(shadowOf(reader).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
            TextViewerActivityTest.waitForPage(reader);
            assertEquals(chapter2, view.getCurrentPage().getPageData().filePath);
            assertEquals(at, view.getCurrentPage().getFirstPosition());
        } finally {
            ReadSettings.getInstance().setRightGestureEnabled(false);
        }
    }

    /** A note shared from a book read online is titled as one from a local book of its name. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aNoteSharedFromAChapterCarriesTheBooksName() throws Exception {
        TestReader.signIn(false);
        TextViewerActivity reader = NdlStubOpenTest.readOnline(host, 1001, "The Lantern Keeper");
        TextViewerActivityTest.shareNote(reader);
        Bitmap online = TextViewerActivityTest.sharedPicture();
        // The same chapter kept as a local book of the book's name, its note shared alike.
        File local = new File(host.getCacheDir(), "The Lantern Keeper.txt");
        Files.copy(new File(reader.filePath).toPath(), local.toPath());
        FileBrowserHelper.create(host).openFile(local);
        TextViewerActivityTest.shareNote(TextViewerActivityTest.waitForPage(
                Robolectric.buildActivity(TextViewerActivity.class, NdlStubOpenTest.nextStarted(host)).setup().get()));
        Bitmap book = TextViewerActivityTest.sharedPicture();
        // The book's card at the picture's foot, below the note's date: cover, name and author.
        int card = (int) (100 * host.getResources().getDisplayMetrics().density);
        assertTrue(Bitmap.createBitmap(online, 0, online.getHeight() - card, online.getWidth(), card)
                .sameAs(Bitmap.createBitmap(book, 0, book.getHeight() - card, book.getWidth(), card)));
    }

    /**
     * Signed out, the last free chapter reads without a "Loading failed": the layout's look
     * ahead at the paid chapter after it, which needs a login, shows nothing.
     */
    @Test
    public void theLastFreeChapterReadsSignedOutWithoutAFailure() throws Exception {
        TestReader.signOut();
        tapIntoChapter2(1005, "Ash and Amber");
        // The look ahead at Chapter 3 runs while Chapter 2 is read.
        for (int i = 0; i < 5; i++) {
            TextViewerActivityTest.idle();
        }
        ChapterPurchaseTest.waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof ChapterOpenThread));
        TextViewerActivityTest.idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    /**
     * Leaving a book read online offers other books first (400262); its Leave button leaves. Within
     * the answer's interval the next Back leaves at once.
     */
    @Test
    public void leavingOffersOtherBooksOnceInAWhile() throws Exception {
        NdActionDispatcher dispatcher = NdActionDispatcher.create(host);
        dispatcher.cancelTimer();
        dispatcher.dispatchUrl(NdlStubOpenTest.readLink(1003, "The Orchard Letters"), false);
        Intent open = NdlStubOpenTest.nextStarted(host);
        TextViewerActivity reader = TextViewerActivityTest.waitForPage(Robolectric.buildActivity(TextViewerActivity.class, open).setup().get());
        ChapterPurchaseTest.waitFor(() -> reader.exitOffer != null);
        reader.onBackPressed();
        assertFalse(reader.isFinishing());
        Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer instanceof ExitReadingPopupWindow && offer.isShowing());
        TextView name = offer.findViewById(R.id.book_name);
        ChapterPurchaseTest.waitFor(() -> name.getText().length() > 0);
        offer.findViewById(R.id.cancel).performClick();
        assertTrue(reader.isFinishing());

        TextViewerActivity again = TextViewerActivityTest.waitForPage(Robolectric.buildActivity(TextViewerActivity.class, open).setup().get());
        ChapterPurchaseTest.waitFor(() -> again.exitOffer != null);
        again.onBackPressed();
        assertTrue(again.isFinishing());
    }

    /**
     * Two quick taps off Chapter 2's last page while the next chapter's answer is on its way
     * (the server holds it) leave the page shown and a tap on the reader doesn't throw; once the
     * answer is in, the taps go on into Chapter 3.
     */
    @Test
    public void quickTurnsOffTheChapterEndKeepThePageWhileTheNextLoads() throws Exception {
        TestReader.signIn(true);
        NdActionDispatcher dispatcher = NdActionDispatcher.create(host);
        dispatcher.cancelTimer();
        dispatcher.dispatchUrl(NdlStubOpenTest.readLink(1003, "The Orchard Letters"), false);
        TextViewerActivity reader = Robolectric.buildActivity(TextViewerActivity.class, NdlStubOpenTest.nextStarted(host)).setup().get();
        TextDraw view = reader.textDraw;
        // A tap before the first page is laid out.
        assertNull(view.getCurrentPage());
        TextViewerActivityTest.tap(view, view.getWidth() - 10, view.getHeight() / 2f);
        TextViewerActivityTest.waitForPage(reader);
        // Chapter 2's first page is laid out behind Chapter 1's two; from here the server holds its answers.
        for (int i = 0; i < 50 && view.getPageList().getAt(4) == null; i++) {
            TextViewerActivityTest.idle();
        }
        CountDownLatch release = holdServer();
        try {
            for (int i = 0; i < 5; i++) {
                TextViewerActivityTest.tap(view, view.getWidth() - 10, view.getHeight() / 2f);
                TextViewerActivityTest.idle();
            }
            assertTrue(view.isLastPage() && view.getCurrentPage().getPageData().chapterIndex == 1);
        } finally {
            release.countDown();
        }
        // Chapter 3 is paid: its page may hold only its pay panel, with no room left for its title.
        for (int i = 0; i < 200 && view.getCurrentPage().getPageData().chapterIndex != 2; i++) {
            TextViewerActivityTest.tap(view, view.getWidth() - 10, view.getHeight() / 2f);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
            assertNotNull("no page shown", view.getCurrentPage());
        }
        assertTrue(view.getCurrentPage().getPageData().chapterIndex == 2 && ChapterPurchaseTest.payPanel(reader) != null);
    }

    /**
     * A turn off Chapter 2's last page made while Chapter 3 is on its way (the server holds it)
     * shows Chapter 3 once it is in, with no more taps.
     */
    @Test
    public void aTurnOffTheChapterEndShowsTheNextOnceItIsIn() throws Exception {
        TestReader.signIn(true);
        TextViewerActivity reader = NdlStubOpenTest.readOnline(host, 1003, "The Orchard Letters");
        TextDraw view = reader.textDraw;
        for (int i = 0; i < 50 && view.getPageList().getAt(4) == null; i++) {
            TextViewerActivityTest.idle();
        }
        CountDownLatch release = holdServer();
        try {
            for (int i = 0; i < 10 && !(view.isLastPage() && view.getCurrentPage().getPageData().chapterIndex == 1); i++) {
                TextViewerActivityTest.tap(view, view.getWidth() - 10, view.getHeight() / 2f);
                TextViewerActivityTest.idle();
            }
            TextViewerActivityTest.tap(view, view.getWidth() - 10, view.getHeight() / 2f);
            TextViewerActivityTest.idle();
        } finally {
            release.countDown();
        }
        // Chapter 3 is paid: its page may hold only its pay panel, with no room left for its title.
        for (int i = 0; i < 50 && view.getCurrentPage().getPageData().chapterIndex != 2; i++) {
            TextViewerActivityTest.idle();
        }
        assertTrue(view.getCurrentPage().getPageData().chapterIndex == 2 && ChapterPurchaseTest.payPanel(reader) != null);
    }

    /** Holds the server's answers until the latch given back is counted down. */
    static CountDownLatch holdServer() throws InterruptedException {
        CountDownLatch release = new CountDownLatch(1);
        CountDownLatch held = new CountDownLatch(1);
        new Thread(() -> {
            synchronized (ApiServer.catalogue) {
                held.countDown();
                try {
                    release.await(20, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    // let go
                }
            }
        }).start();
        held.await();
        return release;
    }

    /** Turned past the last chapter of a book read online, the reader shows what to read next (40026). */
    @Test
    public void pastTheLastChapterComeTheRecommendations() throws Exception {
        TestReader.signIn(true);
        TestReader.request("ActionID=20011&BookId=1005&Sid=" + NetWriter.getSessionID());
        TextViewerActivity reader = NdlStubOpenTest.readOnline(host, 1005, "Ash and Amber");
        // The next chapter, looked up ahead, is in; then the last one, as picked from the contents.
        for (int i = 0; i < 5; i++) {
            TextViewerActivityTest.idle();
        }
        reader.openChapter(5);
        for (int i = 0; i < 50 && (reader.textDraw.getCurrentPage() == null
                || !TextViewerActivityTest.pageText(reader).contains("Chapter 6")); i++) {
            TextViewerActivityTest.idle();
        }
        Intent next = null;
        for (int i = 0; i < 30 && next == null; i++) {
            reader.textDraw.nextPage();
            TextViewerActivityTest.idle();
            next = shadowOf(reader).getNextStartedActivity();
        }
        assertNotNull("nothing after the last chapter", next);
        assertEquals(EndRecommenActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1005", next.getStringExtra(EndRecommenActivity.BOOK_KEY_EXTRA));
    }
}
