/*
 * Runs real requests from NetDataManager against the local TestServer and checks the parsed
 * answers, and checks that cache file names follow the request parameters. Answers reach a small
 * callback that keeps the data or the error code, and the test idles the Robolectric main looper
 * until one of them arrives, since delivery happens there.
 */
package com.tormelin.common.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.tormelin.host.TestServer;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetWriter;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * NetDataManager fetches answers from the running server over HTTPS and hands them, parsed, to
 * the listener on the main looper.
 */
@RunWith(RobolectricTestRunner.class)
public class NetDataManagerTest {

    /**
     * Starting the server once for the class lets both tests reach it.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        TestServer.start();
    }

    /**
     * Keeps whichever outcome arrives: the parsed object from onPulled or the what code from
     * onError.
     */
    static class Result<T> extends SimpleCallback<T> {
        T data;
        int error;

        @Override
        public void onPulled(int what, T data, DataResult result) {
            this.data = data;
        }

        @Override
        public void onError(int flag, int what, DataResult result) {
            error = what;
        }
    }

    /**
     * Polls for at most 10 seconds, running 50 ms of main-looper work per pass, and returns
     * silently on timeout so the following assertNotNull reports it. An onError whose what is 0
     * leaves error at 0, so the wait then runs to the deadline.
     */
    private static <T> void await(Result<T> result) {
        long end = System.currentTimeMillis() + 10000;
        while (result.data == null && result.error == 0 && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
    }

    @Test
    public void fetchesStorePageAndChapterList() {
        NetDataManager manager = new NetDataManager();
        NetWriter page = new NetWriter();
        page.append("PageID", "home");
        Result<ProtocolData.Response_8001> store = new Result<>();
        // Both requests are issued before either wait, so they are in flight together; the store
        // page goes through pullData and the chapter list through requestData.
        manager.pullData(DataSourceType.ACT, 8001, page.url(8001), ProtocolData.Response_8001.class, null, null, store, true);

        NetWriter list = new NetWriter();
        list.append("BookId", "1003");
        list.append("pi", 1);
        list.append("ps", 100);
        Result<ProtocolData.GetChaptersResponse> chapters = new Result<>();
        manager.requestData(DataSourceType.ACT, 1007, list.url(1007), ProtocolData.GetChaptersResponse.class, null, null, chapters, true);

        // Awaiting the store first does not lose the chapter answer, as its callback keeps its
        // data for the second wait.
        await(store);
        await(chapters);
        // The message carries the error code so a failed request shows why.
        assertNotNull("store page error " + store.error, store.data);
        assertEquals(10000, store.data.resultState);
        assertEquals(5, store.data.formList.get(1).dataItemList.size());
        assertNotNull("chapter list error " + chapters.error, chapters.data);
        assertEquals(8, chapters.data.pandanotes.size());
        assertTrue(chapters.data.pandanotes.get(0).url.endsWith("chapter/1003/1.zip"));
    }

    @Test
    public void eachRequestGetsItsOwnCacheFile() {
        NetDataManager manager = new NetDataManager();
        android.content.ContentValues home = new android.content.ContentValues();
        home.put("PageID", "home");
        android.content.ContentValues other = new android.content.ContentValues();
        other.put("PageID", "Fantasy");

        // The same type, code and parameters must give the same name, and a different PageID a
        // different one, so two pages never share a cache file.
        String first = manager.buildCacheName(DataSourceType.ACT, 8001, null, home, ProtocolData.Response_8001.class);
        String second = manager.buildCacheName(DataSourceType.ACT, 8001, null, other, ProtocolData.Response_8001.class);

        assertNotNull(first);
        assertTrue(!first.equals(second));
        assertEquals(first, manager.buildCacheName(DataSourceType.ACT, 8001, null, home, ProtocolData.Response_8001.class));
    }
}
