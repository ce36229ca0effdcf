/*
 * Writes small files in known encodings and checks that the text chapter reader splits them into
 * paragraphs carrying byte offsets into the file. The GBK file covers skipped blank lines, CRLF
 * endings and moving back and forth by line; a UTF-16 file with a byte-order mark and an XHTML
 * page cover the other inputs.
 */
package com.tormelin.changdulib.chapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class TextChapterTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private File write(String name, byte[] data) throws Exception {
        File f = tmp.newFile(name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(data);
        }
        return f;
    }

    @Test
    public void readsGbkParagraphsWithByteOffsets() throws Exception {
        Charset gbk = Charset.forName("GBK");
        String head = "第一章 开始\n\n\u3000\u3000";
        // In GBK each Chinese character and each full-width space takes two bytes and ASCII one,
        // so head is 11 + 2 + 4 = 17 bytes; the second paragraph's offset is that 17, past its
        // indent, and its content drops the indent.
        File f = write("book.txt", (head + "春天来了。\r\nSecond line\n").getBytes(gbk));
        TextChapter chapter = new TextChapter(f.getPath(), 0);

        assertEquals("第一章 开始", chapter.readChapter().getContent());
        ChapterData second = chapter.readChapter();
        assertEquals("春天来了。", second.getContent());
        long start = head.getBytes(gbk).length;
        assertEquals(start, second.offset);
        // getOffset maps a character index to a byte offset: index 1 is 17 + 2 = 19, one two-byte
        // character in.
        assertEquals(start + 2, second.getOffset(1));
        ChapterData third = chapter.readChapter();
        assertEquals("Second line", third.getContent());
        assertNull(chapter.readChapter());

        // The layout finds the line holding an offset by going back a line and then past it,
        // whether the offset starts the line or lies inside it.
        for (long at : new long[] {third.offset, third.getOffset(3)}) {
            chapter.seek(at, true);
            chapter.advance();
            chapter.rewindLine();
            if (at < chapter.getOffset()) {
                chapter.advance();
            }
            assertEquals(third.offset, chapter.getOffset());
        }
        // From the start of a line, back to the start of the line before.
        chapter.advance();
        // start - 4 is 13, the bytes of the title line and its two newlines, so the line before
        // begins at its full-width indent, not at its text.
        assertEquals(start - 4, chapter.getOffset());
        assertEquals(3, chapter.getPositionOf(third.offset));
    }

    @Test
    public void readsUtf16TextAndHtml() throws Exception {
        byte[] text = "One\nTwo".getBytes("UTF-16LE");
        byte[] withBom = new byte[text.length + 2];
        withBom[0] = (byte) 0xff;
        withBom[1] = (byte) 0xfe;
        System.arraycopy(text, 0, withBom, 2, text.length);
        TextChapter utf16 = new TextChapter(write("u.txt", withBom).getPath(), 0);
        // Offsets count the two-byte mark: "One\n" is four UTF-16 units, eight bytes, so the
        // second paragraph starts at 2 + 8 = 10.
        assertEquals(2, utf16.readChapter().offset);
        assertEquals(10, utf16.readChapter().offset);

        String html = "<html><head><title>T</title></head><body><p>First</p><img src=\"img/a.png\"/><p>Last</p></body></html>";
        TextChapter page = new TextChapter(write("c.xhtml", html.getBytes("UTF-8")).getPath(), 0);
        assertEquals("First", page.readChapter().getContent());
        // The title in the head yields no paragraph, and the image becomes a paragraph of its src
        // wrapped in the two control characters.
        assertEquals("\u001eimg/a.png\u0017", page.readChapter().getContent());
        assertEquals("Last", page.readChapter().getContent());
        assertNull(page.readChapter());
    }
}
