package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.tormelin.database.DatabaseManager;
import com.tormelin.host.TestServer;
import com.tormelin.mvp.endrecommend.EndRecommenActivity;
import com.tormelin.netprotocol.netreader.NetWriter;
import com.tormelin.pay.TestReader;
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

    /** O15: turned past the last chapter of a book read online, the reader shows what to read next (40026). */
    @Test
    public void pastTheLastChapterComeTheRecommendations() throws Exception {
        TestReader.signIn(true);
        TestReader.request("ActionID=20011&BookId=1005&Sid=" + NetWriter.getSessionID());
        NdActionDispatcher.create(host).dispatchUrl(NdlStubOpenTest.readLink(1005, "Ash and Amber"), false);
        TextViewerActivity reader = TextViewerActivityTest.waitForPage(
                Robolectric.buildActivity(TextViewerActivity.class, NdlStubOpenTest.nextStarted(host)).setup().get());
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
