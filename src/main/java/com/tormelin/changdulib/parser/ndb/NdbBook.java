/*
 * Opens a container file whose 12-byte header selects one of three layouts, parses it once, and
 * keeps one shared instance that a page-by-page reader drives. Construction calls open, which
 * reads the type and dispatches: type 2 records '#'-tagged blocks in an offset map and parses
 * drawable items; type 1 decodes encrypted metadata, copies a cover range to an image file and
 * inflates text chunks into a temp file; type 3 builds a page list grouped by page kind.
 * Navigation keeps a window of previous, current and next page nodes around layerIndex, and jumpTo
 * rotates or rebuilds that window. Static helpers open their own stream to convert between a file
 * position and a chunk entry, and two helpers derive a device identifier.
 */
package com.tormelin.changdulib.parser.ndb;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;

import com.tormelin.changdulib.io.DataStream;
import com.tormelin.changdulib.io.ByteUtils;
import com.tormelin.changdulib.parser.ndb.element.BookInfo;
import com.tormelin.changdulib.parser.ndb.element.BookInfo2;
import com.tormelin.changdulib.parser.ndb.element.ChildrenBlock;
import com.tormelin.changdulib.parser.ndb.element.DateField;
import com.tormelin.changdulib.parser.ndb.element.DrawableBlock;
import com.tormelin.changdulib.parser.ndb.element.ImageNode;
import com.tormelin.changdulib.parser.ndb.element.JumpRecord;
import com.tormelin.changdulib.parser.ndb.element.Layer;
import com.tormelin.changdulib.parser.ndb.element.NameEntry;
import com.tormelin.changdulib.parser.ndb.element.NameList;
import com.tormelin.changdulib.parser.ndb.element.PageNode;
import com.tormelin.changdulib.parser.ndb.element.Section;
import com.tormelin.changdulib.storage.PathInfo;
import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;
import com.tormelin.changdulib.util.PhoneInfo;
import com.tormelin.changdulib.util.StreamUtil;
import com.tormelin.changdulib.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;

/**
 * Holds the parse state of one open file; getOrOpen keeps a single static instance and replaces it
 * when the path changes or the file stops being valid.
 */
public class NdbBook {

	public static final boolean DEBUG = false;

	/**
	 * Metadata filled by readMetaItem for file types 2 and 3; type 1 files put their metadata in
	 * magazineInfo instead, so this stays null for them.
	 */
	private DateField bookInfo;
	private BookInfo2 magazineInfo;
	/**
	 * Stays open for the life of the instance; parsing, page decoding, thumbnails and index reads
	 * all seek on it, so they share and move one position.
	 */
	private DataStream reader;
	private String path;
	public int pageNo = 0; // current page
	/**
	 * Built only by readMagazineStream; after sortPages it holds kind 1 pages, then kind 3, then
	 * kind 0, then kind 2.
	 */
	private List<Section> pages;
	/**
	 * Jump records of the current page, refreshed from curLayer after gotoIndex, nextPage and
	 * prevPage.
	 */
	private List<JumpRecord> chapters;
	/**
	 * Drawable blocks parsed from the SECTION_INDEX payload of a type 2 file; each block's index
	 * equals its list position.
	 */
	private List<DrawableBlock> items;
	/**
	 * Absolute indices in pages of the kind 0 pages, in file order.
	 */
	private List<Integer> pageOrder;
	/**
	 * Index into chapters; every jumpTo resets it to 0.
	 */
	private int chapterIndex;
	/**
	 * Number of pages of each kind, indexed by kind 0 to 3, set by sortPages and read by
	 * mapPageAttrib, formatPageName and getCoverIndex.
	 */
	private int[] pageCounts = new int[4];
	/**
	 * Set once the extracted text file for a type 1 file already exists; compressed chunks read
	 * after that are skipped instead of inflated again.
	 */
	private boolean extracted = false;
	/**
	 * Set by locateChapter to the page shown before a jump when that page carries attribute 3;
	 * getCoverIndex returns it in preference to the computed index.
	 */
	private int preferredIndex = -1;
    private Context context;
    private String source;

	/**
	 * Block ids whose payload position is stored in the offset map rather than decoded during the
	 * header scan.
	 */
	private static final int SECTION_INDEX = 10;
	private static final int TAG_COVER = 130;
	private static final int TAG_PAGE_INDEX = 131;
	private static final int TAG_STRING_TABLE = 132;
	private static final int TAG_CATALOGUE = 133;
	private static NdbBook instance;

	/**
	 * Set by getOrOpen before construction; temp and cover file names use its last segment without
	 * extension, e.g. "/sd/books/a.ndb" gives "a", so the name must contain a '.' after the last
	 * '/'.
	 */
	public static String filePath;
    
	/**
	 * Starts at Integer.MIN_VALUE so the first jumpTo matches none of the one- or two-step
	 * shortcuts; MIN_VALUE - 1 wraps to MAX_VALUE, which no valid index equals either.
	 */
	private int layerIndex = Integer.MIN_VALUE;
	/**
	 * Window around layerIndex; only curLayer keeps parsed children after a jump, the neighbours
	 * have theirs freed.
	 */
	private PageNode prevLayer;
	private PageNode curLayer;
	private PageNode nextLayer;

    /**
     * Type word read from the header: 1, 2 or 3 for an opened file; any other value makes parsing
     * throw.
     */
    private int bookType;
	/**
	 * Parsed lazily by getCatalogue and cached after the first success.
	 */
	private ChildrenBlock catalogue;

	/**
	 * Block id to payload location; a later block with the same id replaces the earlier one.
	 */
	private Map<Integer, Entry> entries;

	/**
	 * Payload location of one block: offset points just past the block's 4-byte key, length is the
	 * payload size, and key is the value that block's text is decrypted with.
	 */
	private static class Entry {
		long offset;
		int length;
		int key;

		Entry(long offset, int length, int key) {
			this.offset = offset;
			this.length = length;
			this.key = key;
		}
	}

	/**
	 * Tries the phone device id, then the MAC address with separators removed, then android_id
	 * when the MAC is empty or equals the fixed value checked below; if all are empty or context
	 * is null it falls back to loadOrCreateFakeSn. Exceptions while reading the MAC or settings
	 * are logged and treated as no result.
	 */
	public static String getDeviceId(Context context) {
		if (context == null) {
			return loadOrCreateFakeSn();
		}
		String id = PhoneInfo.getDeviceId(context);
		if (TextUtils.isEmpty(id)) {
			try {
				id = PhoneInfo.getMacAddress(context);
				if (!TextUtils.isEmpty(id)) {
					// Removing ':', '-' and '.' turns e.g. "AA:BB-CC.DD" into "AABBCCDD", so the
					// comparison below sees a bare hex string whatever separator was used.
					id = id.replaceAll(":", "");
					id = id.replaceAll("-", "");
					id = id.replaceAll("\\.", "");
					if (id.equalsIgnoreCase("020000000000")) {
						id = Settings.Secure.getString(context.getContentResolver(), "android_id");
					}
				} else if (TextUtils.isEmpty(id)) {
					id = Settings.Secure.getString(context.getContentResolver(), "android_id");
				}
			} catch (Throwable e) {
				Logger.error(e);
			}
		}
		return TextUtils.isEmpty(id) ? loadOrCreateFakeSn() : id;
	}

	/**
	 * Returns the value stored in the backup file if it has any bytes; otherwise uses the current
	 * time in milliseconds as a string and writes it to the resolved path and, if different, the
	 * app memory directory, so later calls read back the same value.
	 */
	public static String loadOrCreateFakeSn() {
		String fakeSn = null;
		String path = StorageUtils.getAbsolutePath("/download/backup/fakesn");
		if (!TextUtils.isEmpty(path)) {
			try {
				InputStream in = new FileInputStream(path);
				byte[] buf = new byte[256];
				int size = in.read(buf);
				// Only the first read call is used, at most 256 bytes, decoded with the platform
				// default charset.
				fakeSn = size > 0 ? new String(buf, 0, size) : null;
				in.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (TextUtils.isEmpty(fakeSn)) {
			fakeSn = String.valueOf(System.currentTimeMillis());
			List<String> modifyPaaths = new ArrayList<String>();
			PathInfo pathInfo = StorageUtils.resolveFile("/download/backup/fakesn", 20971520L);
			modifyPaaths.add(pathInfo.getPath());
			// A second copy goes under the app memory directory unless the resolved path already
			// lies there; each write failure is logged on its own so one bad path does not stop
			// the other.
			if (!TextUtils.isEmpty(pathInfo.getPath())
					&& !pathInfo.getPath().startsWith(StorageUtils.getMemoryAppDir())) {
				modifyPaaths.add(StorageUtils.getMemoryAppDir()
						+ "/download/backup/fakesn");
			}
			for (int count = 0; count < modifyPaaths.size(); count++) {
				File file = new File(modifyPaaths.get(count));
				FileOutputStream os;
				try {
					if (!file.exists()) {
						file.getParentFile().mkdirs();
					}
					os = new FileOutputStream(file);
					os.write(fakeSn.getBytes());
					os.flush();
					os.close();
				} catch (Exception e) {
					Logger.error(e);
				}
			}
		}
		return fakeSn;
	}

	/**
	 * Only getOrOpen calls this; NdbTasks.openStore runs only when the file parsed without
	 * throwing.
	 */
	private NdbBook(String path) {
		this.path = path;
		if (open()) {
			NdbTasks.openStore(path);
		}
	}

	/**
	 * The reader is stored before parsing so a successful instance keeps it; on any Throwable it
	 * is closed and set to null, which makes isValid return false so getOrOpen will reopen.
	 */
	private boolean open() {
		try {
			DataStream reader = DataStream.open(path);
			this.reader = reader;
			if (reader != null) {
				parseByType(reader);
				return true;
			}
		} catch (Throwable e) {
			if (this.reader != null) {
				try {
					this.reader.close();
					this.reader = null;
				} catch (IOException ignored) {
				}
			}
			Logger.error("[read]" + path);
		}
		return false;
	}


	/**
	 * The file type is read with a short-lived stream that is closed before dispatch, since each
	 * locate helper opens its own. Type 3 needs no lookup and returns the input with index -1; an
	 * unreadable file or unknown type gives null.
	 */
	public static ChunkEntry locatePosition(String key, long prognum, int progresstr) {
		DataStream raf = DataStream.open(key);
		if (raf != null) {
			int type = readFileType(raf);
			closeQuietly(raf);

			if (type == 1) {
				return locateBookPosition(key, prognum);
			}
			if (type == 2) {
				return findPageInBook(key, (int) prognum, progresstr);
			}
			if (type == 3) {
				return new ChunkEntry(key, -1, prognum, progresstr);
			}
		}
		return null;
	}

	/**
	 * Converts a chunk entry back to a file position, choosing the helper by the file's type; the
	 * reverse of locatePosition.
	 */
	public static Segment locateEntry(ChunkEntry entity) {
		DataStream raf = DataStream.open(entity.getKey());
		if (raf != null) {
			int type = readFileType(raf);
			closeQuietly(raf);
			if (type == 1) {
				return locateBookEntry(entity);
			}
			if (type == 2) {
				return locateMagazineEntry(entity);
			}
			if (type == 3) {
				return new Segment(entity.getKey(), entity.getIndex(), entity.getSize());
			}
		}
		return null;
	}

	private void parseByType(DataStream reader) throws IOException {
		bookType = readFileType(reader);
		switch (bookType) {
		case 1:
			readMagazine(reader);
			break;
		case 2:
			readBook(reader);
			break;
		case 3:
			readMagazineStream(reader);
			break;
		default:
			throw new InvalidFormatException("invalid book type: " + bookType);
		}
	}

	/**
	 * Scans the '#' blocks, then parses drawable blocks one after another from the SECTION_INDEX
	 * payload until parseBody returns false. The file must contain a SECTION_INDEX block, because
	 * entries is only created when a recorded block is seen. The stream is finally put back where
	 * the header scan ended.
	 */
	private void readBook(DataStream reader) throws IOException {
		bookInfo = new DateField();
		// Stops at end of file or at the first byte that is not '#'; that byte is consumed.
		while (!reader.isEof()) {
			if (!readEntry(reader))
				break;
		}
		// read the blocks of the section
		Entry entry = entries.get(SECTION_INDEX);
		long pos = reader.getPosition();
		reader.seek(entry.offset);
		items = new ArrayList<DrawableBlock>();

		while (true) {
			DrawableBlock item = new DrawableBlock();
			if (!item.parseBody(reader, 0, true)) {
				// A trailing block of id 18 after the items is read with the same short, short,
				// int layout that readEntry uses after its '#' marker, and decoded as the name.
				short id = reader.readShort();
				if (id == 18) {
					readMetaItem(id, reader.readShort(), reader.readInt(), reader);
				}
				reader.seek(pos);
				return;
			}
			items.add(item);
			item.setIndex(items.size() - 1);
		}
	}


	/**
	 * After the header blocks, copies the cover byte range into covers/<name>.jpg and keeps that
	 * path as the description. Any exception is logged and swallowed, so open still reports
	 * success with whatever metadata was already read.
	 */
	private void readMagazine(DataStream reader) throws IOException {
		Logger.info("read Magazine");
		try {

			magazineInfo = new BookInfo2();

			while (!reader.isEof()) {
				if (!readMagazineItem(reader))
					break;
			}
			reader.seek(magazineInfo.getRange().getFrom());

            String filepath = StorageUtils.getWritablePath("/covers/"
					+ filePath.substring(filePath.lastIndexOf("/") + 1,
							filePath.lastIndexOf(".")) + ".jpg");
            
            File file = new File(filepath);
	        FileOutputStream outputStream = new FileOutputStream(file);
	        byte[] buf = new byte[5000];
	        // The range was set in readMagazineMeta from the block's position and its size, and
	        // this loop copies at most 5000 bytes per read.
	        int left = magazineInfo.getRange().getTo();
	        while (left > 0)
	        {
	            int read = reader.read(buf, 0, left > 5000 ? 5000 : left);
	            left -= 5000;
	            outputStream.write(buf, 0, read);
	        }
	        outputStream.close();
            magazineInfo.setDescription(filepath);
		} catch (Exception e) {
			Logger.error("read3" + e);
		}
	}

	/**
	 * Collects page sections from string-table blocks, then groups them by kind; exceptions are
	 * logged and leave whatever pages were read.
	 */
	private void readMagazineStream(DataStream reader) throws IOException {
		Logger.info("read Magazine");
		try {
			pages = new ArrayList<Section>();
			bookInfo = new DateField();
			while (!reader.isEof()) {
				if (!readPageTable(reader))
					break;
			}
			sortPages();

		} catch (Exception e) {
			Logger.error("read3" + e);
		}
	}

	/**
	 * Block header is a '#' byte, short id, short retain and int size; readMetaItem then consumes
	 * the int key and the size payload bytes. Returning false ends the caller's scan.
	 */
	private boolean readEntry(DataStream reader) throws IOException {
		char c = (char) reader.read();
		if (c != '#')
			return false;
		short id = reader.readShort();
		Logger.info("id=" + id);
		short retain = reader.readShort();
		int size = reader.readInt();
		readMetaItem(id, retain, size, reader);
		return true;
	}

	/**
	 * For a retain 0 string table, reads 6-byte records of a short kind and an int offset after
	 * the int key; e.g. size 13 gives count 12 and records at i = 0 and 6. A kind of 0xFFFF
	 * instead carries the absolute offset of a nested table, read recursively before the position
	 * is restored.
	 */
	private boolean readPageTable(DataStream reader) throws IOException {
		char c = (char) reader.read();
		if (c != '#')
			return false;
		short id = reader.readShort();
		short retain = reader.readShort();
		Logger.info("id=" + id);
		int size = reader.readInt();

		if (id != TAG_STRING_TABLE) {
			readMetaItem(id, retain, size, reader);
		} else {
			reader.readInt();
			if (retain == 0) {
				int count = size - 1;
				for (int i = 0; i < count; i += 6) {
					short attrib = reader.readShort();
					// Masking is needed because the short is signed: 0xFFFF reads as -1.
					if ((attrib & 0xFFFF) == 0xFFFF) {
						// nested table at another offset
						int foldSize = reader.readInt();
						long tmp = reader.getPosition();
						// The nested table must start with its own '#' header; otherwise
						// readPageTable returns false without adding pages.
						reader.seek(foldSize);
						readPageTable(reader);
						reader.seek(tmp);
					} else {
						// Kind 255 counts as kind 0; kinds outside 0 to 3 are dropped later by
						// sortPages.
						if (attrib == 255)
							attrib = 0;
						Section page = new Section();
						page.type = attrib;
						page.offset = reader.readInt();
						pages.add(page);
					}
				}
			}
			Logger.info("[readContent]");
		}
		return true;
	}


	/**
	 * Static form of readEntry for the locate helpers: records payload locations in the caller's
	 * map and decodes nothing, touching no instance state.
	 */
	private static boolean readMetaEntry(DataStream reader, Map<Integer, Entry> map) throws IOException {
		char c = (char) reader.read();
		if (c != '#')
			return false;
		short id = reader.readShort();
		short retain = reader.readShort();
		int size = reader.readInt();
		scanMeta(id, retain, size, reader, map);
		return true;
	}

	/**
	 * The key is read first so the stored offset points at the payload; every id not recorded is
	 * skipped by its size.
	 */
	private static void scanMeta(short id, short retain, int size, DataStream reader, Map<Integer, Entry> records) throws IOException {
		int key = reader.readInt();
		switch (id) {
		case 14:
		case 15:
		case 16:
		case 18:
			reader.skip(size);
			break;
		case TAG_COVER:
		case TAG_PAGE_INDEX:
		case TAG_STRING_TABLE:
		case TAG_CATALOGUE:
		case SECTION_INDEX:
			// Throws when size is negative or larger than the bytes left, e.g. size 100 at
			// position 950 of a 1000-byte file.
			checkLength(reader, size);
			Entry entry = new Entry(reader.getPosition(), size, key);
			reader.skip(size);
			records.put((int) id, entry);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 9:
			reader.skip(size);
			break;
		default:
			reader.skip(size);
			break;
		}
	}

	/**
	 * Recorded ids store their payload location; text ids are read whole, decrypted with the
	 * block's key and decoded, and year, month and day are parsed as shorts with -1 on failure, so
	 * "2019" gives 2019 and "x" gives -1. Id 17 keeps a hex digest of the bytes as read, id 18
	 * sets name, and other ids are skipped.
	 */
	private void readMetaItem(short id, short retain, int size, DataStream reader) throws IOException {
		int key = reader.readInt();
		switch (id) {
		case TAG_COVER:
		case TAG_PAGE_INDEX:
		case TAG_STRING_TABLE:
		case TAG_CATALOGUE:
		case SECTION_INDEX:
			checkLength(reader, size);
			Entry entry = new Entry(reader.getPosition(), size, key);
			reader.skip(size);
			// Created on the first recorded block, so a file without any leaves entries null and
			// getEntry returns null.
			if (entries == null) {
				entries = new HashMap<Integer, Entry>();
			}
			entries.put((int) id, entry);
			break;
		case 18:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 9:
		case 14:
		case 15:
		case 16:
		case 17:
			checkLength(reader, size);
			byte[] array = new byte[size];
			reader.read(array);
			if (id == 17) {
				digest = toHex(array);
			}
			String value = ByteUtils.decodeText(Encypt.decrypt(array, key));
			switch (id) {
			case 4:
				bookInfo.setYear(parseShortOr(value, -1));
				break;
			case 2:
				bookInfo.setTitle(value);
				break;
			case 5:
				bookInfo.setMonth(parseShortOr(value, -1));
				break;
			case 3:
				bookInfo.setLabel(value);
				break;
			case 9:
				bookInfo.setComment(value);
				break;
			case 6:
				bookInfo.setDay(parseShortOr(value, -1));
				break;
			case 14:
				bookInfo.setSubtitle(value);
				break;
			case 16:
				bookInfo.setRemark(value);
				break;
			case 18:
				name = value;
				break;
			case 15:
				bookInfo.setNote(value);
				break;
			}
			break;
		default:
			reader.skip(size);
			break;
		}
	}
	
	/**
	 * A retain 0 string table holds records of short length, short key, length encrypted bytes,
	 * then an int extra count and extra skipped bytes, so the counter advances 8 + length + extra,
	 * e.g. 22 for length 10 and extra 4. Every record is decrypted with the table's key; the
	 * record key is only stored in its NameEntry. Other retain values are compressed text chunks.
	 */
	private boolean readMagazineItem(DataStream reader) throws IOException
	{
		char c = (char) reader.read();
		if (c != '#')
			return false;
		
		short id = reader.readShort();
		short retain = reader.readShort();
		int size = reader.readInt();
		if (id != TAG_STRING_TABLE) {
			readMagazineMeta(id, retain, size, reader);
		} else {
			int decryptKey = reader.readInt();
			if (retain == 0) {
				int count = size - 1;
				short length;
				int extra;
				NameList names = new NameList();
				for (int i = 0; i < count; i += 8, i += length + extra)
				{
					length = reader.readShort();
					short key = reader.readShort();
					checkLength(reader, length);
					
			        byte[] array = new byte[length];
			        reader.read(array);

			        String str = ByteUtils.decodeText(Encypt.decrypt(array, decryptKey));
			        names.add(new NameEntry(str, key));

					extra = reader.readInt();
					reader.skip(extra);
				}
				magazineInfo.setNames(names);

				// mapping file
		        PathInfo pathInfo = StorageUtils.resolveFile(
						"/temp/"
								+ filePath.substring(

										filePath.lastIndexOf("/") + 1,
										filePath.lastIndexOf(".")) + ".txt", 0L);


		        String filepath = pathInfo.getPath();
		        // If the text file from an earlier open exists, chunks read after this point are
		        // skipped rather than inflated again.
		        if (pathInfo.isFileExists() || pathInfo.isFallbackExists()) {
					extracted = true;
					magazineInfo.setPath(filepath);
		        }

			} else if (!extracted) {
				checkLength(reader, size);
	            byte[] array = new byte[size];
	            reader.read(array);
	            appendInflated(Encypt.decrypt(array, decryptKey));
			}
			else
			{
				reader.skip(size);
			}
			Logger.info("[readContent]");
		}
		return true;
	}

	/**
	 * The cover block only stores its range; the page index block is read as size / 4 ints with 2
	 * added to every entry after the first, e.g. raw 0, 100, 250 becomes 0, 102, 252. Text ids are
	 * decrypted with the block key; numeric ones are parsed and turned back into strings, so "abc"
	 * is stored as "-1".
	 */
	private void readMagazineMeta(short id, short retain, int size, DataStream reader) throws IOException {
		int key = reader.readInt();
		switch (id) {
		case TAG_COVER:
			checkLength(reader, size);
			magazineInfo.setRange((int) reader.getPosition(), size);
			reader.skip(size);
			break;
		case TAG_PAGE_INDEX:
			checkLength(reader, size);
			int count = size / 4;
			int[] pathOffsets = new int[count];
			for (int i = 0; i < count; i++)
			{
				pathOffsets[i] = reader.readInt() + (i > 0 ? 2 : 0);
			}
			magazineInfo.setPathOffsets(pathOffsets);
			break;
		case 18:
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 9:
		case 16:
		case 17:
			checkLength(reader, size);
			byte[] array = new byte[size];
			reader.read(array);
			if (id == 17) {
				digest = toHex(array);
			}
			String value = ByteUtils.decodeText(Encypt.decrypt(array, key));
			switch (id) {
			case 4:
				magazineInfo.setPublisher("" + parseShortOr(value, -1));
				break;
			case 2:
				magazineInfo.setEdition(value);
				break;
			case 5:
				magazineInfo.setCategory("" + parseShortOr(value, -1));
				break;
			case 3:
				magazineInfo.setCopyright(value);
				break;
			case 9:
				magazineInfo.setLanguage(value);
				break;
			case 6:
				magazineInfo.setCreator("" + parseShortOr(value, -1));
				break;
			case 15:
				magazineInfo.setGenre(value);
				break;
			case 16:
				magazineInfo.setSummary(value);
				break;
			case 17:
				magazineInfo.setKeywords(value);
				break;
			case 18:
				name = value;
				break;
			}
			break;
		default:
			reader.skip(size);
			break;
		}
	}

	/**
	 * Static scan that keeps only the page index, using the same +2 adjustment as readMagazineMeta
	 * so the locate helpers see the same offsets the reader does.
	 */
	private static void scanMagazineMeta(short id, short retain, int size, DataStream reader, BookInfo2 info) throws IOException {
		reader.readInt();
		switch (id) {
		case 18:
		case 16:
		case 17:
		case TAG_COVER:
			reader.skip(size);
			break;
		case TAG_PAGE_INDEX:
			checkLength(reader, size);
			int count = size / 4;
			int[] pathOffsets = new int[count];
			for (int i = 0; i < count; i++) {
				pathOffsets[i] = reader.readInt() + (i > 0 ? 2 : 0);
			}
			info.setPathOffsets(pathOffsets);
			break;
		case 2:
		case 3:
		case 4:
		case 5:
		case 6:
		case 9:
			reader.skip(size);
			break;
		default:
			reader.skip(size);
			break;
		}
	}

	/**
	 * Like readMagazineItem, but string tables are skipped whole, so no decryption or temp file is
	 * involved.
	 */
	private static boolean scanMagazineItem(DataStream reader, BookInfo2 info) throws IOException {
		char c = (char) reader.read();
		if (c != '#')
			return false;
		
		short id = reader.readShort();
		short retain = reader.readShort();

		int size = reader.readInt();
		if (id != TAG_STRING_TABLE) {
			scanMagazineMeta(id, retain, size, reader, info);
		} else {
			reader.readInt();
			reader.skip(size);
			Logger.info("[readContent]");
		}
		return true;
	}


	// -1: not accessible
	public static int readFileType(DataStream reader) {
		try {
			reader.seek(0L);

			// head
			int fileFlag = reader.readInt();
			if (fileFlag != 1262634062) {
				return -1;
			}

			reader.readInt();
			return reader.readInt();
		} catch (IOException e) {
		}

		// invalid format
		return -1;
	}

	public int getBookType() {
		return bookType;
	}

	public BookInfo2 getMagazineInfo() {
		return magazineInfo;
	}

	public int getChapterIndex() {
		return chapterIndex;
	}

	/**
	 * Turns an absolute index in the sorted pages into an index within its kind by subtracting the
	 * counts of kinds placed before it in the order 1, 3, 0, 2. E.g. with 2 kind 1 and 1 kind 3
	 * pages, absolute index 4 of a kind 0 page gives 4 - 2 - 1 = 1. An unknown kind gives -1.
	 */
	private int mapPageAttrib(int attrib, int index) {
		if (attrib == 1)
			return index;
		
		int result = index - pageCounts[1];
		if (attrib == 3)
			return result;
		
		result -= pageCounts[3];
		if (attrib == 0)
			return result;
		
		result -= pageCounts[0];
		if (attrib == 2)
			return result;
		
		Logger.info("invalid page attrib:" + attrib);
		return -1;
	}

	public int getPageOrderCount() {
		return pageOrder.size();
	}

	/**
	 * Buckets pages by kind while keeping file order, then rebuilds pages in the order 1, 3, 0, 2
	 * and records the counts; pageOrder gets the absolute indices of the kind 0 pages.
	 */
	private void sortPages() {
		List<Section> type1 = new ArrayList<Section>();
		List<Section> type2 = new ArrayList<Section>();
		List<Section> type0 = new ArrayList<Section>();
		List<Section> type3 = new ArrayList<Section>();
		pageOrder = new ArrayList<Integer>();

		for (Section item : pages) {
			switch (item.type) {
			case 0:
				type0.add(item);
				break;
			case 1:
				type1.add(item);
				break;
			case 2:
				type2.add(item);
				break;
			case 3:
				type3.add(item);
				break;
			}
		}
		pages.clear();
		pageCounts[1] = type1.size();
		pages.addAll(type1);
		pageCounts[3] = type3.size();
		pages.addAll(type3);
		int size = type0.size();
		pageCounts[0] = size;
		// base is the number of kind 1 and kind 3 pages, e.g. 2 + 1 gives pageOrder 3, 4, 5 and so
		// on.
		int base = pages.size();
		for (int i = 0; i < size; i++) {
			pageOrder.add(base + i);
		}
		pages.addAll(type0);
		pageCounts[2] = type2.size();
		pages.addAll(type2);
	}

	public int getPageOrder(int position) {
		return pageOrder.get(position);
	}

	public PageNode getCurLayer() {
		return curLayer;
	}

	/**
	 * Returns the cached window node when the index matches one, otherwise a fresh unparsed node
	 * that this method does not store; indices outside pages give null.
	 */
	public PageNode getLayer(int index) {
		if (index == layerIndex && curLayer != null)
			return curLayer;
		if (index == layerIndex + 1 && nextLayer != null)
			return nextLayer;
		if (index == layerIndex - 1 && prevLayer != null)
			return prevLayer;
		if (index < 0 || index >= pages.size())
			return null;
		Section page = pages.get(index);
		PageNode layer = new PageNode(page);
		layer.setIndex(index);
		return layer;
	}

	public JumpRecord getCurrentChapter() {
		return chapters.get(chapterIndex);
	}

	public void reloadCurrent() {
		gotoIndex(pageNo);
	}


	/**
	 * An out-of-range index reloads the current page instead.
	 */
	public void gotoIndex(int index) {
		jumpTo(index >= 0 && index < pages.size() ? index : pageNo);
		if (curLayer != null)
			chapters = curLayer.getJumps();
	}

	public DataStream getReader() {
		return reader;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public String getCurrentPageName() {
		return curLayer != null ? formatPageName(curLayer.getHeader(), pageNo) : "";
	}

	public String getPageName(int index) {
		return index >= 0 && index < pages.size() ? formatPageName(pages.get(index), index) : "";
	}

	/**
	 * Adds the position within the page's kind only when that kind has more than one page: the 3rd
	 * of 5 kind 0 pages labelled "Ads" gives "Ads[3/5]", and with no label "3/5". The kind must be
	 * 0 to 3 because it indexes pageCounts.
	 */
	public String formatPageName(Section page, int index) {
		String title = page.getLabel();
		if (pageCounts[page.type] > 1) {
			int i = mapPageAttrib(page.type, index) + 1;
			if (StringUtil.isEmpty(title)) {
				title = i + "/" + pageCounts[page.type];
			} else {
				title += "[" + i + "/" + pageCounts[page.type] + "]";
			}
		}
		return title;
	}


	public ImageNode getRootCatalogue() {
		return curLayer.getRootFrame();
	}

	/**
	 * Falls back to the file name when no title block was read.
	 */
	public String getTitle() {
		String title = bookInfo.getTitle();
		if (title != null) {
			return title;
		}
		return new File(path).getName();
	}

	/**
	 * Matches by identity, so the record must come from the current chapters list; no match leaves
	 * chapterIndex unchanged.
	 */
	private void updateChapterIndex(JumpRecord jump) {
		int index = 0;
		for (JumpRecord record : chapters) {
			if (record == jump) {
				chapterIndex = index;
				break;
			}
			index++;
		}
	}

	/**
	 * Fully releases each node; releasePages below only frees a node's children so it can stay in
	 * the window.
	 */
	private void releaseLayers(Layer... layers) {
		for (Layer layer : layers) {
			if (layer == null) {
				continue;
			}
			layer.release();
		}
	}

	private void releasePages(PageNode... layers) {
		for (PageNode layer : layers) {
			if (layer == null) {
				continue;
			}
			layer.freeChildren();
		}
	}

	/**
	 * True at the last page; otherwise the next node must have parsed children, which expects
	 * nextLayer to be set whenever a next page exists.
	 */
	private boolean isNextReady() {
		return !hasNextPage() || nextLayer.hasChildren();
	}

	private boolean isPrevReady() {
		return !hasPrevPage() || prevLayer.hasChildren();
	}

	public int getPageTotal() {
		return pages.size();
	}

	/**
	 * Moving by one reuses two window nodes and releases one; moving by two keeps the old far
	 * neighbour as the new near one; any other move releases all three. E.g. from 5 to 7, nodes 4
	 * and 5 are released, old node 6 becomes prev, and current and next are rebuilt for 7 and 8.
	 */
	private void jumpTo(int index) {
		Logger.info("[jumpTo]"+index);
		if (layerIndex != index) {
			if (index == layerIndex + 1) {
				// next
				releaseLayers(prevLayer);
				prevLayer = curLayer;
				curLayer = nextLayer;
				nextLayer = null;
			} else if (index == layerIndex - 1) {
				// prev
				releaseLayers(nextLayer);
				nextLayer = curLayer;
				curLayer = prevLayer;
				prevLayer = null;
			} else if (index == layerIndex + 2) {
				releaseLayers(prevLayer, curLayer);
				prevLayer = nextLayer;
				curLayer = null;
				nextLayer = null;
			} else if (index == layerIndex - 2) {
				releaseLayers(curLayer, nextLayer);
				nextLayer = prevLayer;
				prevLayer = null;
				curLayer = null;
			} else {
				releaseLayers(prevLayer, curLayer, nextLayer);
				prevLayer = null;
				curLayer = null;
				nextLayer = null;
			}
			// Neighbours keep only their headers so that at most the current page holds parsed
			// children.
			releasePages(prevLayer, nextLayer);
			System.gc();
			if (curLayer == null)
				curLayer = getLayer(index);
			// A parse failure is logged and leaves the current page without children.
			if (curLayer != null && (curLayer.getChildren() == null)) {
				try {
					curLayer.parseBody(reader, 0, true);
				} catch (Throwable e) {
					Logger.error("[initPageLayer]" + e);
				}
			}
			layerIndex = index;
			pageNo = index;

			if (prevLayer == null) {
				prevLayer = getLayer(index - 1);
			}
			if (nextLayer == null) {
				nextLayer = getLayer(index + 1);
			}
		}
		// Runs even when the index is unchanged, so jumping to the same page still resets the
		// chapter position.
		pageNo = index;
		chapterIndex = 0;
	}

	public boolean hasNextChapter() {
		return chapterIndex < chapters.size() - 1;
	}

	public boolean hasNextPage() {
		return pageNo < pages.size() - 1;
	}

	public boolean hasNextSpread() {
		return nextLayer != null && isNextReady() && nextLayer.hasContent();
	}

	public boolean hasPrevChapter() {
		return chapterIndex > 0;
	}

	public boolean hasPrevPage() {
		return pageNo > 0;
	}

	public boolean hasPrevSpread() {
		return prevLayer != null && isPrevReady() && prevLayer.hasContent();
	}

	/**
	 * For type 1 files the extracted text file must also exist, so getOrOpen reopens and
	 * re-extracts when it has been deleted.
	 */
	public boolean isValid() {
		if (reader == null)
			return false;

		if (instance.getBookType() != 1) {
			return true;
		}

		PathInfo pathInfo = StorageUtils.resolveFile(
				"/temp/"
						+ filePath.substring(

								filePath.lastIndexOf("/") + 1,
								filePath.lastIndexOf(".")) + ".txt", 0L);

		return pathInfo.isFileExists() || pathInfo.isFallbackExists();
	}

	public boolean hasLayoutFlag() {
		if (curLayer == null)
			return false;

		return curLayer.hasAttribute((short) 3);
	}

	public boolean isLoaded() {
		if (curLayer == null) {
			return false;
		}
		return curLayer.isAttributeZero();
	}

	/**
	 * Decodes every page at 85 by 100 using cached or fresh nodes; a page that fails leaves a null
	 * slot. The shared reader's position is moved by each decode.
	 */
	public Drawable[] getAllThumbs() {
		Drawable[] drawables = new Drawable[getPageTotal()];
		PageNode layer;
		Drawable drawable = null;
		for (int i = 0; i < getPageTotal(); i++) {
			try {
				drawable = null;
				layer = getLayer(i);
				drawable = layer.loadDrawable(getReader(), 85, 100);
			} catch (Exception e) {
				Logger.error("[getAllThumbs]" + e);
			}
			drawables[i] = drawable;
		}
		return drawables;
	}

	public boolean needsRedraw() {
		if (curLayer == null) {
			return false;
		}
		return curLayer.isAttributeOne() || curLayer.isAttributeTwo();
	}

	/**
	 * Non-positive width or height falls back to the fixed thumbnail size.
	 */
	public Drawable[] getAllThumbsScaled(int width, int height) {
		if (width <= 0 || height <= 0) {
			return this.getAllThumbs();
		}
		Drawable[] drawables = new Drawable[getPageTotal()];
		PageNode layer;
		Drawable drawable = null;
		for (int i = 0; i < getPageTotal(); i++) {
			try {
				drawable = null;
				layer = getLayer(i);
				drawable = layer.loadDrawable(getReader(), width, height);
			} catch (Exception e) {
				Logger.error("[getAllThumbs]" + e);
			}
			drawables[i] = drawable;
		}
		return drawables;
	}

	
	/**
	 * Copies metadata into a BookInfo whose title carries the file length as text; type 1 uses the
	 * edition for both status and genre. Any exception returns null.
	 */
	public BookInfo buildInfo(String url) {
		try {
			BookInfo info = new BookInfo();
			if (bookType == 1) {
				info.setStatus(magazineInfo.getEdition());
				info.setGenre(magazineInfo.getEdition());
				info.setPublisher(path);
				info.setSummary(magazineInfo.getSummary());
				info.setTitle(String.valueOf(reader.length()));
			} else {
				info.setStatus(bookInfo.getTitle());
				info.setGenre(bookInfo.getSubtitle());
				info.setPublisher(path);
				info.setLastChapter(bookInfo.format(url));
				info.setSourceUrl(bookInfo.getNote());
				if (pages != null)
				{
					info.setRevision(pages.size());
					info.setIntro(getPageName(0));
				}
				info.setSummary(bookInfo.getRemark());
				info.setTitle(String.valueOf(reader.length()));
			}
			return info;
		} catch (Exception e) {
			return null;
		}
	}
	
	public String getSource() {
		return source;
	}

	/**
	 * digest is the hex of id 17 block bytes, name comes from id 18 blocks, and tempFile is the
	 * extracted text file, owned here and closed by release.
	 */
	private String digest;
	private String name;
	private RandomAccessFile tempFile;

	private static void checkLength(DataStream reader, long size) throws IOException {
		if (size < 0 || size > reader.length() - reader.getPosition()) {
			throw new IOException("invalid block size: " + size);
		}
	}

	private static void closeQuietly(DataStream stream) {
		if (stream == null)
			return;
		try {
			stream.close();
		} catch (IOException ignored) {
		}
	}

	/**
	 * Short.parseShort also throws on out-of-range text, so "70000" gives the fallback as well.
	 */
	private static short parseShortOr(String value, int fallback) {
		try {
			return Short.parseShort(value);
		} catch (NumberFormatException e) {
			return (short) fallback;
		}
	}


	/**
	 * Clamps the jump index to the last child, so target 9 with 4 children picks child 3; an image
	 * child is rejected and gives null. The chapter index moves only when a child is returned.
	 */
	private Layer resolveLayer(JumpRecord jump) {
		if (jump == null) {
			return null;
		}
		short target = jump.jumpIndex;
		List<Layer> images = curLayer.getChildren();
		Layer result = null;
		if (images.size() > 0 && chapters.size() > 0 && 	target >= 0) {
			Layer frame = images.get(Math.min(target, images.size() - 1));
			if (frame instanceof ImageNode) {
				frame = null;
			}
			result = frame;
		}
		if (result != null) {
			updateChapterIndex(jump);
		}
		return result;
	}

	public boolean advanceChapter() {
		if (hasNextChapter()) {
			chapterIndex++;
			return true;
		}
		return false;
	}

	public boolean prevChapter() {
		if (hasPrevChapter()) {
			chapterIndex--;
			return true;
		}
		return false;
	}

	public boolean nextPage() {
		if (hasNextPage()) {
			jumpTo(pageNo + 1);
			if (curLayer != null)
				chapters = curLayer.getJumps();
			return true;
		}
		return false;
	}

	public boolean prevPage() {
		if (hasPrevPage()) {
			jumpTo(pageNo - 1);
			if (curLayer != null)
				chapters = curLayer.getJumps();
			return true;
		}
		return false;
	}	
	

	/**
	 * getChapter clamps the index, so out-of-range values resolve to the last catalogue entry.
	 */
	public Layer getLayerAt(int index) {
		return resolveLayer(getChapter(index));
	}
	
	public DrawableBlock getItem(int index) {
		if (index < 0 || items == null || index >= items.size())
			return null;
		
		return items.get(index); 
	}

	/**
	 * Tries the cover block first, then the first page's drawable. The finally block restores the
	 * stream position, but a saved position of 0 is not restored.
	 */
	public Drawable getCoverDrawable(int reqWidth, int reqHeight) {
		Logger.info("[getCoverDrawable]" + path);
		final long pos = reader.getPosition();
		try {
			Entry entry = getEntry(TAG_COVER);
			if (entry != null) {
				reader.seek(entry.offset);
				Drawable drawable = Layer.decodeDrawable(reader, entry.length,
						0, reqWidth, reqHeight);
				if (drawable != null)
					return drawable;
			}

			return getLayer(0).loadDrawable(reader, reqWidth, reqHeight);
		} catch (Throwable e) {
			Logger.error("[getCoverDrawable]" + e);
		} finally {
			try {
				// restore
				if (pos > 0)
					reader.seek(pos);
			} catch (IOException e) {
			}
		}
		return null;
	}

	public Layer getCurrentPosition() {
		return locateChapter(chapters.get(chapterIndex));
	}

	/**
	 * Indices outside the list pick the last entry; an empty list or missing catalogue throws
	 * inside and returns null.
	 */
	public JumpRecord getChapter(int index) {
		try {
			List<JumpRecord> chapters = getRootCatalogue().getEntries();
			return chapters.get(index < 0 || index > chapters.size() - 1 ? chapters.size() - 1 : index);
		} catch (Exception e) {
			return null;
		}
	}

	public String getPath() {
		return path;
	}

	public int getItemCount() {
		return items == null ? 0 : items.size();
	}

	public boolean canMove() {
		return isPrevReady() && isNextReady();
	}

	/**
	 * Without a preferred index, returns the first kind 3 page, which sits right after the kind 1
	 * pages, e.g. index 2 when there are two kind 1 pages; -1 when there is none.
	 */
	public int getCoverIndex() {
		if (preferredIndex >= 0)
			return preferredIndex;

		if (pageCounts[3] > 0)
			return pageCounts[1];
		return -1;
	}

	public boolean hasSlides() {
		return (needsRedraw() || isLoaded());
	}

	/**
	 * A parse failure is logged and leaves the cache empty, so the next call tries again.
	 */
	public ChildrenBlock getCatalogue() {
		if (catalogue != null)
			return catalogue;

		try {
			Entry entry = getEntry(TAG_CATALOGUE);
			if (entry == null)
				return null;
			ChildrenBlock block = new ChildrenBlock(entry.offset, entry.length);
			block.parseBody(reader, 0, false);
			catalogue = block;
		} catch (Throwable e) {
			Logger.error("getCatalogue" + e);
		}
		return catalogue;
	}
	
	private Entry getEntry(int key) {
		return entries == null ? null : entries.get(key);
	}

	/**
	 * Returns null unless the page index block exists and its length is a multiple of 4; moves the
	 * shared reader without restoring it.
	 */
	public int[] readIndexTable() {
		Entry entry;
		if (entries == null || (entry = entries.get(TAG_PAGE_INDEX)) == null
				|| (entry.length % 4) != 0)
			return null;

		try {
			reader.seek(entry.offset);
			int length = entry.length / 4;
			int[] indexTable = new int[length];
			for (int i = 0; i < length; i++) {
				indexTable[i] = reader.readInt();
			}

			return indexTable;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Type 1 jumps resolve to a child of the current page; type 2 jumps clamp the page index and
	 * move the window. preferredIndex is recorded before the jump because pageNo still names the
	 * page being left.
	 */
	public Layer locateChapter(JumpRecord jump) {
		if (jump == null)
			return null;
		switch (jump.jumpType) {
		case 1:
			return resolveLayer(jump);
		case 2:
			int index = Math.min(Math.max(jump.jumpIndex, 0), pages.size() - 1);
			if (hasLayoutFlag()) {
				preferredIndex = pageNo;
			}
			jumpTo(index);
			return curLayer;
		default:
			return null;
		}
	}

	/**
	 * Finds the index table entry that the global offset falls after and returns a 1-based
	 * position within it. With table 0, 10, 25 and offset 12, the loop stops at 25, lastIndex is
	 * 1, and position is 12 - 10 + 1 = 3; offsets past the last entry use the last entry.
	 */
	private static ChunkEntry findPageInBook(String key, int offset, int progressNumerator) {
		ChunkEntry entry = null;
		DataStream reader = null;
		try {
			reader = DataStream.open(key);
			if (reader != null && readFileType(reader) == 2) {
				Map<Integer, Entry> records = new HashMap<Integer, Entry>();
				while (!reader.isEof()) {
					if (!readMetaEntry(reader, records))
						break;
				}
				int[] pageIndices = readIndexArray(reader, records);
				int pageIndicesLength = pageIndices != null ? pageIndices.length : 0;
				if (pageIndices != null && pageIndicesLength > 0) {
					int lastIndex = 0;
					for (int i = 0; i < pageIndicesLength; i++) {
						if (offset < pageIndices[i]) {
							int position = offset - pageIndices[lastIndex] + 1;
							entry = new ChunkEntry(key, position, lastIndex, progressNumerator);
							break;
						}
						lastIndex = i;
					}
					if (entry == null) {
						int position = offset - pageIndices[lastIndex] + 1;
						entry = new ChunkEntry(key, position, lastIndex, progressNumerator);
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(reader);
		}
		return entry;
	}

	/**
	 * Reverses findPageInBook: with table 0, 10, 25, offset field 1 and index 3 give 10 + 3 - 1 =
	 * 12, the original global offset.
	 */
	private static Segment locateMagazineEntry(ChunkEntry entity) {
		if (entity == null)
			return null;
		Segment entry = null;
		DataStream reader = null;
		try {
			reader = DataStream.open(entity.getKey());
			if (reader != null && readFileType(reader) == 2) {
				Map<Integer, Entry> records = new HashMap<Integer, Entry>();
				while (!reader.isEof()) {
					if (!readMetaEntry(reader, records))
						break;
				}
				int[] pageIndices = readIndexArray(reader, records);

				if (pageIndices != null && pageIndices.length > entity.getOffset()) {
					int position = pageIndices[(int) entity.getOffset()] + entity.getIndex() - 1;
					entry = new Segment(entity.getKey(), position, entity.getSize());
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(reader);
		}
		return entry;
	}

	private static int[] readIndexArray(DataStream reader, Map<Integer, Entry> records) {
		Entry entry;
		if (records == null || records.size() <= 0 || (entry = records.get(TAG_PAGE_INDEX)) == null || entry.length % 4 != 0)
			return null;

		try {
			reader.seek(entry.offset);
			int length = entry.length / 4;
			int[] indices = new int[length];
			for (int i = 0; i < length; i++) {
				indices[i] = reader.readInt();
			}
			return indices;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Records are a short length, 2 skipped bytes, length bytes decrypted with the block key, then
	 * an int count of skipped bytes; offset advances by length + 8 + that count. A length of 0 or
	 * less adds null.
	 */
	public List<String> readStringTable() {
		Entry entry;
		if (entries == null || (entry = entries.get(TAG_STRING_TABLE)) == null)
			return null;
		try {
			reader.seek(entry.offset);
			List<String> strings = new ArrayList<String>();
			int offset = 0;
			int key;
			while (offset < entry.length) {
				short length = reader.readShort();
				reader.skip(2);

				if (length > 0) {
					byte[] buf = new byte[length];
					reader.read(buf, 0, length);
					strings.add(ByteUtils.decodeText(Encypt.decrypt(buf, entry.key)));
				} else {
					strings.add(null);
				}

				key = reader.readInt();
				reader.skip(key);
				offset += length + 8 + key;
			}
			return strings;
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Closes the shared stream and temp file and drops the page lists; the instance cannot be used
	 * afterwards.
	 */
	private void release() {
		if (curLayer != null) {
			curLayer.release();
		}
		pages = null;
		pageOrder = null;
		closeQuietly(reader);
		reader = null;
		StreamUtil.closeQuietly(tempFile);
		tempFile = null;
		NdbTasks.release();
	}

	public static void resetInstance() {
		instance = null;
	}

	public static NdbBook getInstance() {
		return instance;
	}

	/**
	 * A null path returns the current instance unchanged. The static path is set before
	 * construction because parsing builds temp and cover file names from it.
	 */
	public static NdbBook getOrOpen(String filePath) {
		if (filePath == null) {
			return instance;
		}
		NdbBook.filePath = filePath;
		if (instance == null) {
			instance = new NdbBook(filePath);
		} else if (!instance.isValid() || !filePath.equals(instance.path)) {
			instance.release();
			instance = null;
			instance = new NdbBook(filePath);
		}
		return instance;
	}


	/**
	 * Adds the entry's offset to the chunk start and reports progress as a percentage of the file
	 * length, e.g. position 5000 in a 20000-byte file gives 25.
	 */
	private static Segment locateBookEntry(ChunkEntry entity) {
		if (entity == null)
			return null;
		Segment entry = null;
		DataStream reader = null;
		try {
			reader = DataStream.open(entity.getKey());
			if (reader != null && readFileType(reader) == 1) {
				BookInfo2 magazineInfo = new BookInfo2();
				while (!reader.isEof()) {
					if (!scanMagazineItem(reader, magazineInfo))
						break;
				}

				if (magazineInfo.getPathOffsets() != null && magazineInfo.getPathOffsets().length > entity.getIndex()) {
					long offset = magazineInfo.getPathOffsets()[entity.getIndex()] + entity.getOffset();
					float progress = (float) offset / reader.length();
					entry = new Segment(entity.getKey(), offset, (int) (progress * 100));
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(reader);
		}
		return entry;
	}

	/**
	 * Locates the chunk containing offset and its progress within that chunk. With offsets 0, 102,
	 * 252 and offset 150, the check at i = 2 picks chunk 1, position 48 and 48 / 150 = 32 percent.
	 * At or past the last start, e.g. offset 300, the else branch measures 48 against the bytes
	 * from 252 to end of file.
	 */
	private static ChunkEntry locateBookPosition(String key, long offset) {
		ChunkEntry entry = null;
		DataStream reader = null;
		try {
			reader = DataStream.open(key);
			if (reader != null && readFileType(reader) == 1) {
				BookInfo2 magazineInfo = new BookInfo2();
				while (!reader.isEof()) {
					if (!scanMagazineItem(reader, magazineInfo))
						break;
				}

				if (magazineInfo.getPathOffsets() != null && magazineInfo.getPathOffsets().length > 0) {
					int length = magazineInfo.getPathOffsets().length;
					for (int i = 0; i < length; i++) {
						if (i + 1 < length || (i > 0 && offset < magazineInfo.getPathOffsets()[i])) {
							if (offset <= magazineInfo.getPathOffsets()[i]) {
								int index = offset == magazineInfo.getPathOffsets()[i] ? i : i - 1;
								long position = offset - magazineInfo.getPathOffsets()[index];
								float progress = (float) position / (magazineInfo.getPathOffsets()[index + 1] - magazineInfo.getPathOffsets()[index]);
								entry = new ChunkEntry(key, index, position, (int) (progress * 100));
								break;
							}
						} else {
							long position = offset - magazineInfo.getPathOffsets()[i];
							float progress = (float) position / (reader.length() - magazineInfo.getPathOffsets()[i]);
							entry = new ChunkEntry(key, i, position, (int) (progress * 100));
						}
					}
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			closeQuietly(reader);
		}
		return entry;
	}

	public DateField getBookInfo() {
		return bookInfo;
	}
	
	/**
	 * Inflates one chunk, replaces each ") " pair with a newline and a zero byte, and appends the
	 * result to the temp text file, creating it on the first call. Errors are logged and the
	 * inflater is always ended.
	 */
	private void appendInflated(byte[] data) {
		if (extracted)
			return;

		Inflater inflater = new Inflater();
		inflater.setInput(data);
		// The chunk buffer is only a step size; the loop keeps inflating, so output larger than
		// four times the input is still collected.
		byte[] chunk = new byte[data.length * 4];
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			while (!inflater.finished()) {
				int n = inflater.inflate(chunk);
				// Stops when no bytes come out and more input or a dictionary is needed, so
				// truncated data yields partial output instead of looping forever.
				if (n == 0 && (inflater.needsInput() || inflater.needsDictionary()))
					break;
				out.write(chunk, 0, n);
			}
			byte[] buffer = out.toByteArray();
			int numDecompressedBytes = buffer.length;
			for (int i = 0; i < numDecompressedBytes - 1; i++) {
				if (buffer[i] == ')' && buffer[i + 1] == ' ') {
					buffer[i] = '\n';
					buffer[i + 1] = 0;
				}
			}
			if (tempFile == null) {
		        String filepath = StorageUtils.resolveFile("/temp/"
						+ filePath.substring(
								filePath.lastIndexOf("/") + 1,
								filePath.lastIndexOf(".")) + ".txt", numDecompressedBytes).getPath();

				magazineInfo.setPath(filepath);
				File file = new File(filepath);
				if (!file.getParentFile().exists()) {
					file.getParentFile().mkdirs();
				}

				// A new file starts with the char 65534 written as two big-endian bytes; later
				// chunks are appended after the current end, in file order.
				tempFile = new RandomAccessFile(file, "rw");
				tempFile.writeChar(65534);
			}
			tempFile.seek(tempFile.length());
			tempFile.write(buffer, 0, numDecompressedBytes);

		} catch (Exception e) {
			Logger.error(e);
		}
		inflater.end();
	}
	
	/**
	 * Each byte is formatted without zero padding, so byte 5 gives "5" and byte -1 gives "ff";
	 * empty or null input gives null.
	 */
	private String toHex(byte[] data) {
		if (data == null || data.length <= 0)
			return null;

		StringBuffer stringBuffer = new StringBuffer();
		for (int i = 0, len = data.length; i < len; i++) {
			stringBuffer.append(String.format("%x", data[i]));
		}
		return stringBuffer.toString();
	}

	public String getDigest() {
		return digest;
	}
}
