/*
 * Builds small EPUB zip files in a temporary folder and opens them through EpubBookFactory to
 * check metadata, table of contents, chapter stepping and the marking of books with a missing
 * chapter file. makeEpub writes an EPUB 2 book with an NCX, and can leave out chapter two's file;
 * makeEpub3 writes an EPUB 3 book whose contents come from a nav document. The last two tests run
 * the reader and the shelf on the same files, through helpers in TextViewerActivityTest and
 * BookShelfActivityTest, to check notes and the reopening of a book at the page where it was left.
 * Storage paths are set up before every test because unpacked chapters are found under them.
 */
package com.tormelin.bookread.epub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.tormelin.AppConfig2;
import com.tormelin.R;
import com.tormelin.bookread.text.TextViewerActivity;
import com.tormelin.bookread.text.TextViewerActivityTest;
import com.tormelin.bookread.text.textpanel.TextDraw;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.bookshelf.BookShelfActivityTest;
import com.tormelin.bookshelf.BookshelfManager;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.chapter.TextChapter;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.database.DatabaseManager;
import com.tormelin.favorite.BookNoteEditListActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EpubBookTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        // Runs before each test so that StorageUtils.getWritablePath, used to find the unpacked
        // chapter file, resolves against this application.
        StorageUtils.initPaths(RuntimeEnvironment.getApplication());
    }

    /**
     * A two-chapter EPUB whose NCX nests a section inside chapter one.
     */
    public static File makeEpub(File dir, boolean withChapterTwo) throws Exception {
        // The file name is fixed, so a second call with the same folder overwrites the first book,
        // which the re-download test relies on.
        File f = new File(dir, "novel.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            // The mimetype entry is written first, as in the EPUB container layout.
            put(zip, "mimetype", "application/epub+zip");
            // The container points at OEBPS/content.opf, so the hrefs in the OPF and the NCX are
            // relative to OEBPS/, which is why chapter paths come back as "OEBPS/text/...".
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"2.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Sea Stories</dc:title><dc:creator>Ann Writer</dc:creator><dc:identifier>book-42</dc:identifier></metadata>"
                    + "<manifest><item id=\"ncx\" href=\"toc.ncx\" media-type=\"application/x-dtbncx+xml\"/>"
                    + "<item id=\"c1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine toc=\"ncx\"><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            // The NCX gives three entries in order: Chapter One at index 0, The Harbour nested
            // inside it at index 1 and level 2 with an anchor into the same file, and Chapter Two
            // at index 2.
            put(zip, "OEBPS/toc.ncx", "<?xml version=\"1.0\"?><ncx xmlns=\"http://www.daisy.org/z3986/2005/ncx/\"><navMap>"
                    + "<navPoint id=\"p1\"><navLabel><text>Chapter One</text></navLabel><content src=\"text/ch1.xhtml\"/>"
                    + "<navPoint id=\"p2\"><navLabel><text>The Harbour</text></navLabel><content src=\"text/ch1.xhtml#harbour\"/></navPoint></navPoint>"
                    + "<navPoint id=\"p3\"><navLabel><text>Chapter Two</text></navLabel><content src=\"text/ch2.xhtml\"/></navPoint>"
                    + "</navMap></ncx>");
            put(zip, "OEBPS/text/ch1.xhtml", "<html><body><h1>Chapter One</h1><p>The ship left at dawn.</p></body></html>");
            // Without chapter two the manifest and spine still list ch2.xhtml while the zip lacks
            // the file, which is what leaves the book incomplete.
            if (withChapterTwo) {
                StringBuilder waves = new StringBuilder("<html><body><p>Storm.</p>");
                // 80 paragraphs make chapter two longer than one page, so a forward page turn
                // inside it leaves "Storm." behind, as the shelf test checks.
                for (int i = 0; i < 80; i++) {
                    waves.append("<p>Wave ").append(i).append(" broke over the deck.</p>");
                }
                put(zip, "OEBPS/text/ch2.xhtml", waves.append("</body></html>").toString());
            }
        }
        return f;
    }

    private static void put(ZipOutputStream zip, String name, String text) throws Exception {
        // Each entry is written as UTF-8 bytes and closed before the next one is started.
        zip.putNextEntry(new ZipEntry(name));
        zip.write(text.getBytes("UTF-8"));
        zip.closeEntry();
    }

    @Test
    public void readsTocMetadataAndUnpacksChapters() throws Exception {
        File epub = makeEpub(tmp.getRoot(), true);
        EpubBook book = EpubBookFactory.open(epub.getPath());

        assertEquals("Sea Stories", book.getMetadata().getTitle());
        assertEquals("Ann Writer", book.getMetadata().getAuthor());
        assertEquals("book-42", book.getMetadata().getBookId());
        assertFalse(book.getMetadata().isIncomplete());
        // Three chapters, one for each NCX entry, including the nested one.
        assertEquals(3, book.getChapterCount());
        assertEquals("The Harbour", book.getChapter(1).getTitle());
        assertEquals(2, book.getChapter(1).getLevel());
        assertEquals("OEBPS/text/ch1.xhtml", book.getChapter(1).getFilePath());
        // Entries in one file count as one chapter when stepping.
        assertEquals(2, book.getNextChapterIndex(0));
        assertEquals(0, book.getPrevChapterIndex(2));
        // Stepping back from the first chapter gives -1, and an index past the last entry gives
        // null rather than an exception.
        assertEquals(-1, book.getPrevChapterIndex(0));
        assertNull(book.getChapter(3));

        // The reader opens the unpacked chapter file as text.
        String path = StorageUtils.getWritablePath("temp/" + book.getTempFolder() + book.getChapter(0).getFilePath());
        TextChapter chapter = new TextChapter(path, 0);
        assertEquals("Chapter One", chapter.readChapter().getContent());
        assertEquals("The ship left at dawn.", chapter.readChapter().getContent());
    }

    /**
     * An EPUB 3 book without NCX; its nav document, found by the given manifest properties,
     * holds the table of contents (chapter one under a heading with no link) and then the landmarks.
     */
    public static File makeEpub3(File dir, String navProperties) throws Exception {
        // A different file name from makeEpub, so both books can sit in the same folder.
        File f = new File(dir, "nav.epub");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(f))) {
            put(zip, "mimetype", "application/epub+zip");
            put(zip, "META-INF/container.xml", "<?xml version=\"1.0\"?><container version=\"1.0\" xmlns=\"urn:oasis:names:tc:opendocument:xmlns:container\">"
                    + "<rootfiles><rootfile full-path=\"OEBPS/content.opf\" media-type=\"application/oebps-package+xml\"/></rootfiles></container>");
            // There is no NCX item and the spine has no toc attribute, so the contents can come
            // only from the manifest item carrying the given properties.
            put(zip, "OEBPS/content.opf", "<?xml version=\"1.0\"?><package xmlns=\"http://www.idpf.org/2007/opf\" version=\"3.0\">"
                    + "<metadata xmlns:dc=\"http://purl.org/dc/elements/1.1/\"><dc:title>Sea Stories</dc:title></metadata>"
                    + "<manifest><item id=\"nav\" href=\"nav.xhtml\" media-type=\"application/xhtml+xml\" properties=\"" + navProperties + "\"/>"
                    + "<item id=\"c1\" href=\"text/ch1.xhtml\" media-type=\"application/xhtml+xml\"/>"
                    + "<item id=\"c2\" href=\"text/ch2.xhtml\" media-type=\"application/xhtml+xml\"/></manifest>"
                    + "<spine><itemref idref=\"c1\"/><itemref idref=\"c2\"/></spine></package>");
            // The toc nav holds an unlinked "Part One" heading with Chapter One nested under it,
            // then Chapter Two; the landmarks nav links ch1 again, and the test expects neither
            // the heading nor the landmark to become a chapter.
            put(zip, "OEBPS/nav.xhtml", "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:epub=\"http://www.idpf.org/2007/ops\"><body>"
                    + "<nav epub:type=\"toc\"><ol><li><span>Part One</span><ol><li><a href=\"text/ch1.xhtml\">Chapter One</a></li></ol></li><li><a href=\"text/ch2.xhtml\">Chapter Two</a></li></ol></nav>"
                    + "<nav epub:type=\"landmarks\"><ol><li><a epub:type=\"bodymatter\" href=\"text/ch1.xhtml\">Start of Content</a></li></ol></nav>"
                    + "</body></html>");
            put(zip, "OEBPS/text/ch1.xhtml", "<html><body><p>The ship left at dawn.</p></body></html>");
            put(zip, "OEBPS/text/ch2.xhtml", "<html><body><p>Storm.</p></body></html>");
        }
        return f;
    }

    /** The chapters of an EPUB 3 book come from its nav's table of contents, not its landmarks. */
    @Test
    public void anEpub3TocLeavesOutTheLandmarks() throws Exception {
        EpubBook book = EpubBookFactory.open(makeEpub3(tmp.getRoot(), "nav").getPath());
        assertEquals(2, book.getChapterCount());
        assertEquals("Chapter One", book.getChapter(0).getTitle());
        assertEquals("Chapter Two", book.getChapter(1).getTitle());
    }

    /** A nav item whose properties hold another word besides "nav" still gives the table of contents. */
    @Test
    public void aNavItemWithMorePropertiesStillGivesTheToc() throws Exception {
        // The properties value is a space-separated list, so "nav" must be found as one word among
        // others.
        EpubBook book = EpubBookFactory.open(makeEpub3(tmp.getRoot(), "scripted nav").getPath());
        assertEquals("Chapter One", book.getChapter(0).getTitle());
    }

    @Test
    public void missingChapterFileMarksBookIncomplete() throws Exception {
        File dir = tmp.newFolder("partial");
        // Index 0 (Chapter One) has its file; index 2 (Chapter Two) points at the absent
        // ch2.xhtml.
        EpubBook book = EpubBookFactory.open(makeEpub(dir, false).getPath());
        assertTrue(book.getMetadata().isIncomplete());
        assertTrue(book.hasChapterFile(0));
        assertFalse(book.hasChapterFile(2));
    }

    @Test
    public void theWholeBookDownloadedOverItsPartIsReadAgain() throws Exception {
        // Both books are written to the same folder, so the full book replaces the partial one in
        // place, and opening it again must read the new zip instead of keeping the earlier
        // missing-file state.
        File dir = tmp.newFolder("bought");
        assertFalse(EpubBookFactory.open(makeEpub(dir, false).getPath()).hasChapterFile(2));
        EpubBook book = EpubBookFactory.open(makeEpub(dir, true).getPath());
        assertFalse(book.getMetadata().isIncomplete());
        assertTrue(book.hasChapterFile(2));
    }

    /** A note made on an EPUB chapter (long press, Note) is marked there, and a tap on it opens the notes list. */
    @Test
    public void aNoteOnAnEpubChapterOpensByATap() throws Exception {
        // Closes any database left open by an earlier test, so this one opens them afresh.
        DatabaseManager.closeAll();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // The book is opened from a plain host activity; the reader is then built from the intent
        // the host started.
        FileBrowserHelper.create(host).openFile(makeEpub(tmp.getRoot(), true));
        TextViewerActivity reader = TextViewerActivityTest.waitForPage(
                Robolectric.buildActivity(TextViewerActivity.class, shadowOf(host).getNextStartedActivity()).setup().get());
        TextDraw page = reader.findViewById(R.id.text_draw);
        // The long press opens a popup window; the most recently added window view is taken as
        // that popup, and its first notes item is tapped, which per the doc comment is Note.
        TextViewerActivityTest.longPress(page);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(reader.getWindowManager())).getViews();
        TextViewerActivityTest.tapFirstItem((RecyclerView) windows.get(windows.size() - 1).findViewById(R.id.notes), 0);
        TextViewerActivityTest.idle();

        // The tap at half the width and a fifth of the height has to land on the noted text; it
        // then starts the notes list, read from the reader's started intents.
        TextViewerActivityTest.tap(page, page.getWidth() / 2f, page.getHeight() / 5f);
        TextViewerActivityTest.idle();
        Intent list = shadowOf(reader).getNextStartedActivity();
        assertNotNull(list);
        assertEquals(BookNoteEditListActivity.class.getName(), list.getComponent().getClassName());
    }

    /** An EPUB in a shelf folder, read into its second chapter and left, stays in the folder and opens again from it at the page left. */
    @Test
    public void anEpubReopensFromTheShelfWhereItWasLeft() throws Exception {
        File epub = makeEpub(tmp.getRoot(), true);
        // The book is added to the shelf, a "Sea" folder is created under the root book class, and
        // the book's class path is moved into that folder.
        BookshelfManager.addBook(epub.getAbsolutePath(), false);
        File sea = new File(DatabaseManager.getChapterDatabase().createItem("/Sea", "Sea", AppConfig2.rootBookClass).path);
        DatabaseManager.getChapterDatabase().updateBookClassByPath(epub.getAbsolutePath(), AppConfig2.rootBookClass + "/Sea");
        TextViewerActivity reader = fromShelf(sea, epub);
        TextDraw page = reader.findViewById(R.id.text_draw);
        // A tap 10 px from the right edge at mid-height turns the page forward; in chapter one
        // this starts a new reader, which is built from the reader's next started intent.
        TextViewerActivityTest.tap(page, page.getWidth() - 10, page.getHeight() / 2f);
        TextViewerActivityTest.idle();
        ActivityController<TextViewerActivity> second = Robolectric.buildActivity(TextViewerActivity.class, shadowOf(reader).getNextStartedActivity()).setup();
        page = TextViewerActivityTest.waitForPage(second.get()).findViewById(R.id.text_draw);
        // The second forward tap stays inside the long chapter two, so the page shows waves but no
        // longer "Storm.".
        TextViewerActivityTest.tap(page, page.getWidth() - 10, page.getHeight() / 2f);
        TextViewerActivityTest.idle();
        String left = TextViewerActivityTest.pageText(second.get());
        assertTrue(left, left.contains("Wave") && !left.contains("Storm."));
        // The second reader is left through the helper before the book is reopened from its
        // folder, and the reopened page has to show exactly the text that was left.
        TextViewerActivityTest.leave(second);

        assertEquals(left, TextViewerActivityTest.pageText(fromShelf(sea, epub)));
    }

    /**
     * Opens the shelf, enters the folder, lays the shelf out and asserts the book is listed there;
     * after clicking the book, it idles up to 100 times until a started activity appears and then
     * builds the reader from it.
     */
    private static TextViewerActivity fromShelf(File folder, File book) throws Exception {
        BookShelfActivity shelf = BookShelfActivityTest.openShelf();
        BookShelfActivityTest.item(shelf, folder).performClick();
        BookShelfActivityTest.layOut(shelf);
        assertNotNull("not in its folder", BookShelfActivityTest.item(shelf, book));
        BookShelfActivityTest.item(shelf, book).performClick();
        for (int i = 0; i < 100 && shadowOf(shelf).peekNextStartedActivity() == null; i++) {
            TextViewerActivityTest.idle();
        }
        return TextViewerActivityTest.waitForPage(
                Robolectric.buildActivity(TextViewerActivity.class, shadowOf(shelf).getNextStartedActivity()).setup().get());
    }
}
