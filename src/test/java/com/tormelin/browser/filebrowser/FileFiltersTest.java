/*
 * Checks both file filters against real files in a temporary folder: each accepts folders and
 * files ending in one of its suffixes, and rejects other files.
 */
package com.tormelin.browser.filebrowser;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FileFiltersTest {

    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void suffixFiltersKeepFoldersAndMatchingFilesOnly() throws Exception {
        SuffixFileFilter txt = new SuffixFileFilter(".txt");
        // The suffix match ignores case, so ".txt" accepts "A.TXT".
        assertTrue(txt.accept(dir.newFile("A.TXT")));
        assertTrue(txt.accept(dir.newFolder("sub")));
        assertFalse(txt.accept(dir.newFile("a.epub")));

        EndingFileFilter books = new EndingFileFilter(".txt, .epub");
        assertTrue(books.accept(dir.newFile("b.epub")));
        assertTrue(books.accept(dir.newFile("c.txt")));
        assertFalse(books.accept(dir.newFile("d.pdf")));
    }
}
