/*
 * Checks that DefaultBookSetup.loadOnlineBooks(-1) fetches the recommended books from the local
 * TestServer, writes a .ndl stub for each into the app folder and puts it on the shelf. The first
 * catalogue book's stub must be on the shelf, and its parsed BookInfo must match the catalogue's
 * id, author and chapter count. Stubs already in the folder are deleted first.
 */
package com.tormelin.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tormelin.bookread.bookinfo.BookInfo;
import com.tormelin.bookread.bookinfo.NdlBookHelper;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.host.TestServer;
import com.tormelin.mainutil.DefaultBookSetup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.ApiServer;
import server.Catalogue;

@RunWith(RobolectricTestRunner.class)
public class RecommendedBooksTest {

    @Test
    public void recommendedBooksArriveOnTheShelfAsBookStubs() throws Exception {
        TestServer.start();
        // a stub an earlier test left would be kept as it is: start without any
        File dir = new File(StorageUtils.ensureSdcardAppDir());
        // Removes only files that NdlBookHelper recognises as stubs; the text books of other tests
        // stay.
        for (File f : dir.listFiles())
            if (NdlBookHelper.isNdlFile(f.getName()))
                f.delete();

        assertTrue(DefaultBookSetup.loadOnlineBooks(-1));
        // The check assumes that the catalogue's first book is among those loaded.
        Catalogue.Book book = ApiServer.catalogue.books.values().iterator().next();
        File stub = new File(dir, book.name + ".ndl");
        assertTrue(BookshelfManager.isInShelf(stub.getAbsolutePath()));
        BookInfo info = NdlBookHelper.parseBookInfo(stub.getAbsolutePath());
        assertEquals(String.valueOf(book.id), info.getBookId());
        assertEquals(book.author, info.getAuthor());
        assertEquals(book.chapters.size(), info.getChapterNum());
    }
}
