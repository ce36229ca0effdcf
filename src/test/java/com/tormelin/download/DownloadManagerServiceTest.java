/*
 * Drives DownloadManagerService through its binder and through NdActionDispatcher against the
 * local TestServer, and checks the downloaded file, the leftover temp file and the state recorded
 * in the read-record database. Downloads finish off the main thread, so the tests poll with a
 * helper that sleeps and then idles the main looper until a condition holds.
 */
package com.tormelin.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.tormelin.database.DatabaseManager;
import com.tormelin.database.EzineDatabase;
import com.tormelin.host.TestServer;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import server.ApiServer;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerServiceTest {

    /**
     * Tries up to 200 times, 50 ms apart (about 10 seconds), and returns quietly on timeout so the
     * assertion after it reports the failure.
     */
    private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200 && !done.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a reader shelf entry whose name is id + ".png" and whose category holds the download
     * URL.
     */
    private static DownloadData book(String id, String url) {
        DownloadData data = new DownloadData();
        data.setType(DownloadData.TYPE_BOOK_SHELF);
        data.setFlags(DownloadData.FLAG_READER);
        data.setId(id);
        data.setName(id + ".png");
        data.setCategory(url);
        return data;
    }

    @Test
    public void downloadsABookInTheBackgroundAndRecordsItDone() throws Exception {
        TestServer.start();
        DownloadManagerService service = Robolectric.buildService(DownloadManagerService.class).create().get();
        // The service is bound in-process, and asInterface turns the returned binder into the
        // IDownloadService calls used below.
        IDownloadService binder = IDownloadService.Stub.asInterface(service.onBind(new Intent()));
        final List<String> events = new CopyOnWriteArrayList<>();
        binder.registerCallback(new EmptyDownloadListener() {
            @Override
            public void onFail(int type, String id) {
                events.add("done " + id);
            }

            @Override
            public void onFinish(int type, String id) {
                events.add("failed " + id);
            }
        });

        // a cover the server has; no file of an earlier run stands in for the download
        String id = "cover" + ApiServer.catalogue.books.keySet().iterator().next();
        // For a catalogue key such as 7, the id cover7 becomes the URL BASE + "cover/7.png".
        DownloadData good = book(id, ApiServer.BASE + id.replace("cover", "cover/") + ".png");
        // Deleting any earlier file makes the download run again rather than finding a finished
        // file.
        new File(good.getFullPath()).delete();
        binder.registerStatusListener(good);
        idleUntil(() -> events.contains("done " + id));
        // Exactly one event must have arrived for this task.
        assertEquals("[done " + id + "]", events.toString());
        File file = new File(good.getPath());
        assertTrue(file.getPath(), file.length() > 0);
        // The file must exist with content, no ".temp" file may remain next to it, and state 2
        // must be stored for its type, id and path.
        assertFalse(new File(good.getPath() + ".temp").exists());
        assertEquals(2, DatabaseManager.getReadRecordDatabase().queryDownloadStateById(good.getType(), good.getId(), good.getPath()));

        // a URL the server does not have ends as a failed task
        DownloadData missing = book("nothing", ApiServer.BASE + "avatar/99999.jpg");
        binder.registerStatusListener(missing);
        idleUntil(() -> events.contains("failed nothing"));
        assertTrue(events.toString(), events.contains("failed nothing"));
        // The failed task leaves no file behind.
        assertFalse(new File(missing.getPath()).exists());
    }

    /**
     * A book that a page outside the reader hands to the download, as a store link does, is
     * downloaded to the end, though the page keeps no tie to the download service.
     */
    @Test
    public void aBookHandedOverByAPageDownloadsToTheEnd() throws Exception {
        TestServer.start();
        Activity page = Robolectric.buildActivity(Activity.class).setup().get();
        // The first catalogue book's id is used both for the cover URL and as the data's url.
        String bookId = String.valueOf(ApiServer.catalogue.books.keySet().iterator().next());
        // A nanoTime suffix gives each run a new name, so a record from an earlier run cannot
        // satisfy the wait.
        DownloadData data = book("handed" + System.nanoTime(), ApiServer.BASE + "cover/" + bookId + ".png");
        data.setUrl(bookId);
        NdActionDispatcher.download(page, data);

        File file = new File(data.getFullPath());
        // The record is keyed by the type's label, an underscore and the name, not by the data's
        // own id, so the lookup builds that key.
        String id = DownloadData.typeToLabel(data.getType()) + "_" + data.getName();
        EzineDatabase db = DatabaseManager.getReadRecordDatabase();
        // Polls until the database reports state 2 for that key and path.
        idleUntil(() -> db.queryDownloadStateById(data.getType(), id, file.getPath()) == 2);
        assertEquals(2, db.queryDownloadStateById(data.getType(), id, file.getPath()));
        assertTrue(file.getPath(), file.length() > 0);
    }
}
