/*
 * Checks how ShelfFileClassifier sorts files into shelf display types. It is built from names to
 * filter out, names to include without showing, and the extensions of readable books. The cases
 * show that an extension matches regardless of case ("Book.TXT"), that folders are shown, and that
 * filtered names and readme_v*.txt are dropped before the extension is looked at. A name on the
 * include list gives NoDisplayButInclude, and a path that does not exist gives NoNeed.
 */
package com.tormelin.bookshelf;

import static org.junit.Assert.assertEquals;

import com.tormelin.bookshelf.ShelfFileClassifier.FileDisplayType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ShelfFileClassifierTest {

    /**
     * TemporaryFolder gives each test a fresh folder and deletes it afterwards, so the created
     * names cannot clash.
     */
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();

    @Test
    public void classifiesByFilterIncludeListAndExtension() throws Exception {
        ShelfFileClassifier classifier = new ShelfFileClassifier(
                new String[]{"temp"}, new String[]{"covers"}, new String[]{".txt", ".epub"});

        assertEquals(FileDisplayType.NeedDisplay, classifier.classify(dir.newFile("Book.TXT")));
        assertEquals(FileDisplayType.NeedDisplay, classifier.classify(dir.newFile("a.epub")));
        assertEquals(FileDisplayType.NeedDisplay, classifier.classify(dir.newFolder("novels")));
        assertEquals(FileDisplayType.NoNeed, classifier.classify(dir.newFile("cover.jpg")));
        // filtered names and readme_v*.txt are left out before the extension is looked at
        assertEquals(FileDisplayType.NoNeed, classifier.classify(dir.newFolder("temp")));
        assertEquals(FileDisplayType.NoNeed, classifier.classify(dir.newFile("readme_v2.txt")));
        assertEquals(FileDisplayType.NoDisplayButInclude, classifier.classify(dir.newFolder("covers")));
        // missing.txt is never created, so its .txt extension alone does not make it shown.
        assertEquals(FileDisplayType.NoNeed, classifier.classify(new File(dir.getRoot(), "missing.txt")));
    }
}
