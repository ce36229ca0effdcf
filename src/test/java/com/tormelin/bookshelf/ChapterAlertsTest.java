/*
 * Robolectric tests for store books kept on the shelf as .ndl stubs, run against the local
 * TestServer with native graphics so that the reader can draw pages. shelfStub writes a stub, adds
 * it to the shelf and resets its alert. The main test then turns the alert on from the edit panel
 * and checks that an alarm is set. It opens the book once, makes the stored record older and
 * shorter than the catalogue, fires the alarm and expects one notification naming the latest
 * chapter. Background results are awaited with bounded loops that idle the main looper and sleep
 * in turn.
 */
package com.tormelin.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.tormelin.R;
import com.tormelin.bookread.bookinfo.BookRecord;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.host.TestServer;
import com.tormelin.pay.TestReader;
import com.tormelin.zone.BookStoreActivity;
import com.tormelin.zone.ResourceType;
import com.tormelin.zone.push.ChapterPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.List;
import java.util.concurrent.TimeUnit;

import server.ApiServer;
import server.Catalogue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterAlertsTest {

    /** The store book's stub put on the shelf, its new-chapter alert off. */
    public static File shelfStub(Catalogue.Book book) {
        // The ndaction link carries the book's id to the server's BookId query. The test expects
        // the stub to be written as the book's name plus ".ndl" in the app folder, which is the
        // path added to the shelf.
        String id = String.valueOf(book.id);
        NdlBookHelper.saveBookInfo(false, book.name, id, 5, "ndaction:readonline(" + ApiServer.BASE + "?BookId=" + id + ")", -1, 0);
        File stub = new File(StorageUtils.ensureSdcardAppDir(), book.name + ".ndl");
        BookshelfManager.addBook(stub.getAbsolutePath(), false);
        // alerts an earlier test turned on stay in the shared database
        ChapterPushManager.setChapterPushStatus(NdlBookHelper.readBookShelfItem(stub.getAbsolutePath()), 0);
        return stub;
    }

    /** An audiobook's stub on the shelf (its type 10 written as decimal text) is read back as type 10. */
    @Test
    public void anAudiobookStubIsReadBackWithItsType() throws Exception {
        TestServer.start();
        NdlBookHelper.saveBookInfo(false, "Parrot", "1004", ResourceType.TYPE_VOICE, "", -1, 0);
        // findBookFile locates the stub by folder, book id and type written as a string; the type
        // read back must equal the type written.
        String stub = NdlBookHelper.findBookFile(StorageUtils.sdcardRoot + StorageUtils.getFolderName(), "1004", String.valueOf(ResourceType.TYPE_VOICE));
        assertEquals(ResourceType.TYPE_VOICE, NdlBookHelper.readBookShelfItem(stub).resType);
    }

    @Test
    public void alertsOfNewChaptersOfAStoreBookAreTurnedOnFromTheShelf() throws Exception {
        TestServer.start();
        TestReader.signIn(false);
        // The first catalogue book serves as the store book. Its id string is the key of its
        // chapter-alert record.
        Catalogue.Book book = ApiServer.catalogue.books.values().iterator().next();
        String id = String.valueOf(book.id);
        File stub = shelfStub(book);

        BookShelfActivity activity = BookShelfActivityTest.openShelf();
        BookShelfActivityTest.item(activity, stub).performLongClick();
        activity.findViewById(R.id.book_detail_text).performClick();
        View alerts = activity.findViewById(R.id.btn_push_chapter);
        assertTrue(activity.findViewById(R.id.panel_push_chapter).isShown());
        assertFalse(alerts.isSelected());

        // the button flips only when the server accepted the request (70006)
        alerts.performClick();
        // Waits at most 100 passes of 50 ms, about 5 s, and idles the main looper on each pass so
        // that the server's reply posted to the main thread is handled.
        for (int i = 0; i < 100 && !alerts.isSelected(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(alerts.isSelected());
        assertTrue(ChapterPushManager.findChapterPush(id).notifyChapterPush);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        // Turning the alert on must leave an alarm scheduled; its PendingIntent is fired by hand
        // further down.
        assertNotNull(shadowOf(alarms).peekNextScheduledAlarm());

        // The book is read from the shelf (the store's configuration names the sync's address).
        Robolectric.buildActivity(BookStoreActivity.class).setup();
        BookShelfActivity shelf = BookShelfActivityTest.openShelf();
        BookShelfActivityTest.item(shelf, stub).performClick();
        Intent read = null;
        // Opening a store book does not start the reader at once, so the loop polls until an
        // intent has been started or about 5 s have passed.
        for (int i = 0; i < 100 && (read = shadowOf(shelf).getNextStartedActivity()) == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        ActivityController<TextViewerActivity> reader = Robolectric.buildActivity(TextViewerActivity.class, read).setup();
        TextDraw page = reader.get().findViewById(R.id.text_draw);
        // Waits up to 250 passes, each 20 ms of looper time plus 100 ms of sleep, for the first
        // page to be built. The reader is then paused, stopped and destroyed before the record is
        // changed.
        for (int i = 0; i < 250 && page.getCurrentPage() == null; i++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(100);
        }
        reader.pause().stop().destroy();

        // The shelf last knew two chapters fewer than the server has, and a day earlier (a record is
        // dated today's start, later than a catalogue made before midnight): when the alarm goes
        // off, the sync (1013) finds the new ones and the alert arrives, naming the latest chapter.
        BookRecord known = ChapterPushManager.findChapterPush(id);
        // With a 12-chapter catalogue, the record claims 10. Its update time moves back 86,400
        // seconds.
        known.chapterCount = book.chapters.size() - 2;
        known.latestUpdateTime -= TimeUnit.DAYS.toSeconds(1);
        ChapterPushManager.saveChapterPush(known, false);
        // Sending the alarm's operation directly runs the sync at once instead of waiting for the
        // alarm's time.
        shadowOf(alarms).peekNextScheduledAlarm().operation.send();
        NotificationManager notifications = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> shown = shadowOf(notifications).getAllNotifications();
        for (int i = 0; i < 100 && shown.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
            shown = shadowOf(notifications).getAllNotifications();
        }
        // Exactly one notification is expected, titled with the book's name and naming the last
        // catalogue chapter.
        assertEquals(1, shown.size());
        assertEquals(book.name, shadowOf(shown.get(0)).getContentTitle().toString());
        assertTrue(shadowOf(shown.get(0)).getContentText().toString().contains(book.chapters.get(book.chapters.size() - 1).name));
    }
}
