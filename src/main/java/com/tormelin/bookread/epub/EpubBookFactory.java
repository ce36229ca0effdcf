package com.tormelin.bookread.epub;

import com.tormelin.changdulib.util.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * Opens EPUB files, keeping each successfully read book for its path until the file there changes
 * (a bought edition downloaded over its preview).
 */
public class EpubBookFactory {

	public static final String TAG_ITEM = "item";
	public static final String ATTR_HREF = "href";
	public static final String ATTR_PROPERTIES = "properties";
	public static final String PROPERTY_NAV = "nav";

	private static final Map<String, EpubBook> books = new HashMap<String, EpubBook>();
	private static final Map<String, String> stamps = new HashMap<String, String>();

	/**
	 * The book at path; a file that can't be read gives a book with no chapters.
	 */
	public static synchronized EpubBook open(String path) {
		File file = new File(path);
		String stamp = file.lastModified() + ":" + file.length();
		EpubBook book = books.get(path);
		if (book != null && stamp.equals(stamps.get(path))) {
			return book;
		}
		book = new EpubBook(path);
		try {
			if (book.load()) {
				books.put(path, book);
				stamps.put(path, stamp);
				return book;
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return new EpubBook(path);
	}

	/**
	 * Folder the book is unpacked to; it exists once the book has been opened.
	 */
	public static String getEpubFilePath(String path) {
		return new EpubBook(path).getUnpackDir();
	}
}
