package com.tormelin.bookread.text;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.tormelin.database.DatabaseManager;
import com.tormelin.host.TestServer;
import com.tormelin.zone.ndaction.NdActionDispatcher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** R8: an online book of the store, read chapter by chapter. */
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
        NdActionDispatcher.create(host).dispatchUrl(NdlStubOpenTest.readLink(1003, "The Orchard Letters"), false);
        TextViewerActivity reader = TextViewerActivityTest.waitForPage(
                Robolectric.buildActivity(TextViewerActivity.class, NdlStubOpenTest.nextStarted(host)).setup().get());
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
}
