/*
 * Writes ZIP archives with java.util.zip, and a RAR archive byte by byte, then drives the app's
 * archive list (CompressFileActivity), the text reader and the bookshelf under Robolectric.
 * openEntry lists an archive and clicks one entry, and read builds the TextViewerActivity that the
 * click started and waits for its page. readAndStep turns past an entry's ends to reach its
 * neighbours, then reopens the archive from the shelf. The note tests add a note through the
 * reader's popup and check that it is marked only on its own entry and that a tap on it opens the
 * notes list.
 */
package com.tormelin.bookread.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.tormelin.R;
import com.tormelin.bookshelf.BookShelfActivity;
import com.tormelin.browser.compressfile.CompressFileActivity;
import com.tormelin.browser.filebrowser.FileBrowserHelper;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.database.DatabaseManager;
import com.tormelin.favorite.BookNoteEditListActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/** Entries of a ZIP or RAR are read one after another, stepping on to the next and back. */
@RunWith(RobolectricTestRunner.class)
public class ArchiveReadTest {

    @Before
    public void setUp() {
        // Runs before every test, so each test begins by closing whatever DatabaseManager holds
        // open.
        DatabaseManager.closeAll();
    }

    /**
     * Searches depth first and returns the first ListView whose adapter has at least one row,
     * skipping empty lists; it returns null when no such list exists.
     */
    private static ListView entryList(View view) {
        if (view instanceof ListView && ((ListView) view).getAdapter() != null && ((ListView) view).getAdapter().getCount() > 0)
            return (ListView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = entryList(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    private static TextViewerActivity read(Intent intent) throws Exception {
        assertNotNull(intent);
        // Fails right here if the click started nothing or started another activity, rather than
        // later inside the reader.
        assertEquals(TextViewerActivity.class.getName(), intent.getComponent().getClassName());
        return TextViewerActivityTest.waitForPage(Robolectric.buildActivity(TextViewerActivity.class, intent).setup().get());
    }

    /**
     * Stored out of name order as 3, 1, 2, while the tests expect list positions 0, 1, 2 to be
     * 1.txt, 2.txt and 3.txt; for example, position 1 must show "Tale number 2".
     */
    private static final String[] NAMES = {"3.txt", "1.txt", "2.txt"};

    private static byte[] tale(String name) throws Exception {
        // The text carries the name's first character, so 3.txt reads "Tale number 3 begins
        // here.", and page text alone shows which entry is open.
        return ("Tale number " + name.charAt(0) + " begins here.\n").getBytes("UTF-8");
    }

    /** A RAR 4 archive of stored entries: marker, main header, a header and the data per file, end block. */
    private static void rarBlock(ByteArrayOutputStream out, int type, int flags, byte[] fields, byte[] data) {
        // The head is one type byte, a short of flags and a short of size, 5 bytes in all,
        // followed by the fields.
        ByteBuffer head = ByteBuffer.allocate(5 + fields.length).order(ByteOrder.LITTLE_ENDIAN);
        // The size also counts the two CRC bytes written ahead of the head, hence 7 plus the
        // fields; for example, the closing block with no fields gives 7, and the first block's six
        // zero bytes give 13.
        head.put((byte) type).putShort((short) flags).putShort((short) (7 + fields.length)).put(fields);
        CRC32 crc = new CRC32();
        // The CRC covers the head only; just its low 16 bits are written, low byte first, in front
        // of the head.
        crc.update(head.array());
        out.write((int) crc.getValue() & 0xff);
        out.write((int) (crc.getValue() >> 8) & 0xff);
        out.writeBytes(head.array());
        // An entry's data follows its header directly; blocks without data pass null.
        if (data != null)
            out.writeBytes(data);
    }

    private static File makeRar(File f) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // This fixed marker is written first, before any block.
        out.writeBytes(new byte[] {0x52, 0x61, 0x72, 0x21, 0x1a, 0x07, 0x00});
        // The first block carries six zero field bytes and no data.
        rarBlock(out, 0x73, 0, new byte[6], null);
        for (String name : NAMES) {
            byte[] data = tale(name);
            CRC32 crc = new CRC32();
            crc.update(data);
            // The fields take 25 fixed bytes (4+4+1+4+4+1+1+2+4) plus one byte per name character,
            // so "3.txt" gives 30 bytes of fields and a header size of 37.
            ByteBuffer fields = ByteBuffer.allocate(25 + name.length()).order(ByteOrder.LITTLE_ENDIAN);
            // The data length is written twice, followed later by the data's CRC, the name length
            // and the name in ASCII; the other values are written as they stand.
            fields.putInt(data.length).putInt(data.length).put((byte) 0).putInt((int) crc.getValue()).putInt(0x00210000)
                    .put((byte) 20).put((byte) 0x30).putShort((short) name.length()).putInt(0x20).put(name.getBytes("US-ASCII"));
            // Each header is followed by its entry's bytes, uncompressed.
            rarBlock(out, 0x74, 0x8000, fields.array(), data);
        }
        // A closing block with no fields ends the archive.
        rarBlock(out, 0x7b, 0x4000, new byte[0], null);
        // The whole archive is built in memory and written in one call.
        try (FileOutputStream file = new FileOutputStream(f)) {
            file.write(out.toByteArray());
        }
        return f;
    }

    /** Lists the archive and opens its entry at position. */
    private static TextViewerActivity openEntry(File archive, int position) throws Exception {
        CompressFileActivity list = Robolectric.buildActivity(CompressFileActivity.class,
                new Intent().putExtra("compressfilepath", archive.getAbsolutePath())).setup().get();
        // Idled first so the entry list has been filled before entryList searches for it.
        shadowOf(Looper.getMainLooper()).idle();
        ListView entries = entryList(list.getWindow().getDecorView());
        // Builds the row view for the position and clicks it as a tap on that row would.
        entries.performItemClick(entries.getAdapter().getView(position, null, entries), position, position);
        Intent started = null;
        // Polls up to 60 times at 50 ms, about 3 s, idling the looper each time, since the open
        // may be started only after other work completes.
        for (int i = 0; i < 60 && (started = shadowOf(list).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return read(started);
    }

    /** Lists the archive, opens its second entry, then steps to the next entry and back. */
    private static void readAndStep(File archive) throws Exception {
        // Position 1 is 2.txt, so both a next and a previous entry exist.
        TextViewerActivity second = openEntry(archive, 1);
        assertTrue(TextViewerActivityTest.pageText(second).contains("Tale number 2"));

        // Past the entry's last page: the next entry opens.
        TextViewerActivityTest.idle();
        second.textDraw.nextPage();
        TextViewerActivity third = read(shadowOf(second).getNextStartedActivity());
        // The started reader names its entry in the chapterName extra.
        assertEquals("3.txt", third.getIntent().getStringExtra("chapterName"));
        assertTrue(TextViewerActivityTest.pageText(third).contains("Tale number 3"));

        // Back before its first page: the entry before it.
        TextViewerActivityTest.idle();
        third.textDraw.previousPage();
        TextViewerActivity back = read(shadowOf(third).getNextStartedActivity());
        assertTrue(TextViewerActivityTest.pageText(back).contains("Tale number 2"));

        // Opened again from the shelf, the archive's history takes the reader back into it.
        for (int i = 0; i < 60 && DatabaseManager.getShelfDatabase().getHistoryRecord(archive.getAbsolutePath()) == null; i++)
            Thread.sleep(50);
        // The shelf is built only after the loop above sees a history record for the archive path,
        // waiting up to about 3 s.
        ActivityController<BookShelfActivity> shelves = Robolectric.buildActivity(BookShelfActivity.class).setup();
        BookShelfActivity shelf = shelves.get();
        FileBrowserHelper.create(shelf).openFile(archive, true);
        Intent again = null;
        for (int i = 0; i < 60 && (again = shadowOf(shelf).getNextStartedActivity()) == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Only checks that some entry of the archive opened, not which one.
        assertTrue(TextViewerActivityTest.pageText(read(again)).contains("Tale number"));
        // Closed, as on leaving it: a live shelf would lay out later tests' books.
        shelves.pause().stop().destroy();
    }

    @Test
    public void stepsFromEntryToEntryInsideAZip() throws Exception {
        // Written into the app's sdcard directory; the nanoTime keeps file names apart between
        // tests and runs.
        File zip = new File(StorageUtils.ensureSdcardAppDir(), "tales" + System.nanoTime() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : NAMES) {
                out.putNextEntry(new ZipEntry(name));
                out.write(tale(name));
                out.closeEntry();
            }
        }
        readAndStep(zip);
    }

    @Test
    public void stepsFromEntryToEntryInsideARar() throws Exception {
        // Runs the same steps as the ZIP test on the RAR built by makeRar.
        readAndStep(makeRar(new File(StorageUtils.ensureSdcardAppDir(), "tales" + System.nanoTime() + ".rar")));
    }

    /** A note made on a ZIP entry is marked there (not on another entry), and a tap on it opens it in the notes list. */
    @Test
    public void aNoteOnAZipEntryIsMarkedAndOpensByATap() throws Exception {
        File zip = new File(StorageUtils.ensureSdcardAppDir(), "Cedar Tales" + System.nanoTime() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : new String[] {"cedar1.txt", "cedar2.txt"}) {
                out.putNextEntry(new ZipEntry(name));
                // Both entries have the same text, so the final check looks at the same place in
                // the other entry.
                out.write("A quiet harbour town woke up slowly that morning.\nBoats rocked.\n".getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        TextViewerActivity reader = openEntry(zip, 0);
        // A long press on the page and then the first item of the notes popup make the note.
        TextViewerActivityTest.longPress(reader.textDraw);
        TextViewerActivityTest.tapFirstItem(reader.notePopup.getContentView().findViewById(R.id.notes), 0);
        TextViewerActivityTest.idle();
        assertTrue(TextViewerActivityTest.marks(reader.textDraw).size() > 0);

        // Taps at a fifth of the height, where the marked text is expected to be, which should
        // start the notes list.
        TextViewerActivityTest.tap(reader.textDraw, reader.textDraw.getWidth() / 2f, reader.textDraw.getHeight() / 5f);
        TextViewerActivityTest.idle();
        Intent list = shadowOf(reader).getNextStartedActivity();
        assertNotNull(list);
        assertEquals(BookNoteEditListActivity.class.getName(), list.getComponent().getClassName());

        // The same place in the archive's other entry has no note.
        assertEquals(0, TextViewerActivityTest.marks(openEntry(zip, 1).textDraw).size());
    }

    /** A note made on a ZIP entry turned into is kept under that entry: opened from the list, it is marked there and a tap opens it. */
    @Test
    public void aNoteOnAZipEntryTurnedIntoIsMarkedOnIt() throws Exception {
        File zip = new File(StorageUtils.ensureSdcardAppDir(), "Pine Tales" + System.nanoTime() + ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            for (String name : NAMES) {
                out.putNextEntry(new ZipEntry(name));
                out.write("A quiet harbour town woke up slowly that morning.\nBoats rocked.\n".getBytes("UTF-8"));
                out.closeEntry();
            }
        }
        // 1.txt, then past its only page into 2.txt (third in the archive).
        TextViewerActivity first = openEntry(zip, 0);
        // A tap 10 px from the right edge turns the page; 1.txt has only one page, so the next
        // entry is started.
        TextViewerActivityTest.tap(first.textDraw, first.textDraw.getWidth() - 10, first.textDraw.getHeight() / 2f);
        TextViewerActivityTest.idle();
        TextViewerActivity second = read(shadowOf(first).getNextStartedActivity());
        // By name order, the entry after 1.txt is 2.txt.
        assertEquals("2.txt", second.getIntent().getStringExtra("chapterName"));
        TextViewerActivityTest.longPress(second.textDraw);
        TextViewerActivityTest.tapFirstItem(second.notePopup.getContentView().findViewById(R.id.notes), 0);
        TextViewerActivityTest.idle();

        // Opened directly from the list at position 1 (2.txt), so the mark can only come from the
        // note kept under that entry.
        TextViewerActivity again = openEntry(zip, 1);
        assertTrue(TextViewerActivityTest.marks(again.textDraw).size() > 0);
        TextViewerActivityTest.tap(again.textDraw, again.textDraw.getWidth() / 2f, again.textDraw.getHeight() / 5f);
        TextViewerActivityTest.idle();
        Intent list = shadowOf(again).getNextStartedActivity();
        assertNotNull(list);
        assertEquals(BookNoteEditListActivity.class.getName(), list.getComponent().getClassName());
    }
}
