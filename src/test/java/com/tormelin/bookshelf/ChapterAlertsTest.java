package com.tormelin.bookshelf;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.view.View;

import com.tormelin.R;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.host.TestServer;
import com.tormelin.pay.TestReader;
import com.tormelin.zone.push.ChapterPushManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;

import server.ApiServer;
import server.Catalogue;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChapterAlertsTest {

    @Test
    public void alertsOfNewChaptersOfAStoreBookAreTurnedOnFromTheShelf() throws Exception {
        TestServer.start();
        TestReader.signIn(false);
        Catalogue.Book book = ApiServer.catalogue.books.values().iterator().next();
        String id = String.valueOf(book.id);
        NdlBookHelper.saveBookInfo(false, book.name, id, 5, "ndaction:readonline(" + ApiServer.BASE + "?BookId=" + id + ")", -1, 0);
        File stub = new File(StorageUtils.ensureSdcardAppDir(), book.name + ".ndl");
        BookshelfManager.addBook(stub.getAbsolutePath(), false);
        // alerts an earlier test turned on stay in the shared database
        ChapterPushManager.setChapterPushStatus(NdlBookHelper.readBookShelfItem(stub.getAbsolutePath()), 0);

        BookShelfActivity activity = BookShelfActivityTest.openShelf();
        BookShelfActivityTest.item(activity, stub).performLongClick();
        activity.findViewById(R.id.book_detail_text).performClick();
        View alerts = activity.findViewById(R.id.btn_push_chapter);
        assertTrue(activity.findViewById(R.id.panel_push_chapter).isShown());
        assertFalse(alerts.isSelected());

        // the button flips only when the server accepted the request (70006)
        alerts.performClick();
        for (int i = 0; i < 100 && !alerts.isSelected(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(alerts.isSelected());
        assertTrue(ChapterPushManager.findChapterPush(id).notifyChapterPush);
        AlarmManager alarms = (AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(alarms).getNextScheduledAlarm());
    }
}
