/*
 * Builds UMD files byte by byte with the Umd writer and checks that the parser reads their title,
 * chapters and offsets, that release writes a text book's content to a temporary text file the
 * chapter reader can read, and that a comic file opens as picture pages. setUp must run first so
 * StorageUtils knows where temporary files go.
 */
package com.tormelin.changdulib.ebook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.tormelin.changdulib.chapter.TextChapter;
import com.tormelin.changdulib.ebook.umd.ChangXiangView;
import com.tormelin.changdulib.storage.StorageUtils;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.Deflater;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NdbBookParserTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void setUp() {
        StorageUtils.initPaths(RuntimeEnvironment.getApplication());
    }

    /**
     * Writes UMD files: records "#" id flag length data, blocks "$" id length data, all
     * little-endian.
     */
    public static class Umd {
        /**
         * Holds the whole file in memory until save writes it out; the constructor's header goes
         * first.
         */
        final ByteArrayOutputStream out = new ByteArrayOutputStream();

        Umd(int type) {
            bytes(0x89, 0x9b, 0x9a, 0xde);
            // The header record, id 1, carries the book type: 1 for the text books here and 2 for
            // the comic.
            record(1, 0, new byte[] {(byte) type, 0, 0});
        }

        void bytes(int... b) {
            for (int v : b) {
                out.write(v);
            }
        }

        byte[] le(int v) {
            // Little-endian: le(3001), 0x0BB9, gives the bytes 0xB9, 0x0B, 0, 0.
            return new byte[] {(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
        }

        void record(int id, int flag, byte[] data) {
            // The length byte counts the five header bytes plus the data, and write(int) keeps
            // only the low eight bits, so record data must stay within 250 bytes.
            bytes('#', id & 0xff, (id >> 8) & 0xff, flag, data.length + 5);
            out.write(data, 0, data.length);
        }

        void block(int id, byte[] data) {
            out.write('$');
            out.write(le(id), 0, 4);
            // The length field counts the nine header bytes, '$', id and length, along with the
            // data.
            out.write(le(data.length + 9), 0, 4);
            out.write(data, 0, data.length);
        }

        File save(File f) throws Exception {
            try (FileOutputStream o = new FileOutputStream(f)) {
                o.write(out.toByteArray());
            }
            return f;
        }
    }

    /**
     * Lays out a text book: title, content length, chapter offsets and chapter titles through
     * records that name their blocks, a cover, then the deflated content.
     */
    public static File makeTextUmd(File f, String[] titles, String[] chapters) throws Exception {
        Umd umd = new Umd(1);
        umd.record(2, 0, "River Tales".getBytes(StandardCharsets.UTF_16LE));
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        ByteArrayOutputStream offsets = new ByteArrayOutputStream();
        for (String chapter : chapters) {
            offsets.write(umd.le(content.size()), 0, 4);
            // Each chapter ends in U+2029 and is stored as UTF-16LE; offsets are byte positions,
            // so "The river woke." plus its separator is 16 units, 32 bytes, and the second
            // chapter starts at 32.
            byte[] b = (chapter + "\u2029").getBytes(StandardCharsets.UTF_16LE);
            content.write(b, 0, b.length);
        }
        umd.record(0x0b, 0, umd.le(content.size()));
        umd.record(0x83, 1, umd.le(3001));
        umd.block(3001, offsets.toByteArray());
        ByteArrayOutputStream names = new ByteArrayOutputStream();
        for (String t : titles) {
            byte[] b = t.getBytes(StandardCharsets.UTF_16LE);
            // Each title is preceded by its byte count in one byte, so "Spring" is 12 followed by
            // its 12 bytes.
            names.write(b.length);
            names.write(b, 0, b.length);
        }
        umd.record(0x84, 1, umd.le(3002));
        umd.block(3002, names.toByteArray());
        // The cover picture.
        umd.record(0x82, 1, new byte[] {1, (byte) 0xb5, 0x0b, 0, 0});
        umd.block(3005, new byte[] {(byte) 0xff, (byte) 0xd8, (byte) 0xff, (byte) 0xd9});
        umd.record(0x0a, 0, umd.le(3003));
        Deflater deflater = new Deflater();
        deflater.setInput(content.toByteArray());
        deflater.finish();
        // The buffer holds twice the input plus 64 bytes, room for the whole deflated stream, so
        // one deflate call after finish takes all of it and n trims the copy.
        byte[] packed = new byte[content.size() * 2 + 64];
        int n = deflater.deflate(packed);
        byte[] block = new byte[n];
        System.arraycopy(packed, 0, block, 0, n);
        umd.block(3004, block);
        return umd.save(f);
    }

    @Test
    public void readsTextUmdAndExportsItsText() throws Exception {
        File f = makeTextUmd(new File(tmp.getRoot(), "river.umd"), new String[] {"Spring", "Flood"},
                new String[] {"The river woke.", "Water rose high."});
        NdbBookParser book = new NdbBookParser();
        assertEquals(BookType.BookType_Text, NdbParser.parse(f.getPath(), book));
        assertEquals("River Tales", book.getTitle());
        assertEquals("Flood", book.getChapters().get(1).getTitle());
        assertEquals(32, book.getChapterLocation(1));

        NdbParser.release(f.getPath(), book);
        // release leaves the text in the temp folder under the book's base name with a .txt
        // ending, one paragraph per chapter.
        String text = StorageUtils.getAbsolutePath("temp/river.txt");
        TextChapter chapter = new TextChapter(text, 0);
        assertEquals("The river woke.", chapter.readChapter().getContent());
        assertEquals("Water rose high.", chapter.readChapter().getContent());
        assertNull(chapter.readChapter());
    }

    /** A long chapter that packs into a small block, as repeated text does, is exported whole. */
    @Test
    public void exportsAllOfALongChapterThatPacksSmall() throws Exception {
        // 400 copies of a 17-character phrase less the final space, 6,799 characters, so the
        // deflated block is far smaller than the text it expands to.
        String flood = "Water rose high. ".repeat(400).trim();
        File f = makeTextUmd(new File(tmp.getRoot(), "flood.umd"), new String[] {"Flood"}, new String[] {flood});
        NdbBookParser book = new NdbBookParser();
        assertEquals(BookType.BookType_Text, NdbParser.parse(f.getPath(), book));

        NdbParser.release(f.getPath(), book);
        TextChapter chapter = new TextChapter(StorageUtils.getAbsolutePath("temp/flood.txt"), 0);
        assertEquals(flood, chapter.readChapter().getContent());
    }

    @Test
    public void readsComicUmdPages() throws Exception {
        // NATIVE graphics lets the bitmap compress into real PNG bytes, which serve as both pages.
        Bitmap bitmap = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);

        Umd umd = new Umd(2);
        umd.record(2, 0, "Cats".getBytes(StandardCharsets.UTF_16LE));
        umd.record(0x0e, 0, new byte[] {1});
        umd.block(4001, png.toByteArray());
        umd.block(4002, png.toByteArray());
        ChangXiangView comic = ChangXiangView.open(umd.save(new File(tmp.getRoot(), "cats.umd")).getPath());

        assertNotNull(comic);
        assertEquals("Cats", comic.getTitle());
        assertEquals(2, comic.getPageCount());
        Drawable page = comic.getPageDrawable(0);
        assertEquals(8, page.getIntrinsicWidth());
        // Page indexes run from 0 to the page count minus one; index 2 gives null rather than
        // throwing.
        assertNull(comic.getPageDrawable(2));
    }
}
