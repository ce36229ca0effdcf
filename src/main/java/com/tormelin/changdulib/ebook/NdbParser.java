package com.tormelin.changdulib.ebook;

import com.tormelin.changdulib.storage.StorageUtils;
import com.tormelin.changdulib.util.Logger;

/**
 * Entry points for reading a UMD book through NdbBookParser.
 */
public class NdbParser {

	/**
	 * Parses the header and returns the book type: 1 text, 2 comic, 0 when the file can't be read.
	 */
	public static int parse(String path, NdbBookParser parser) {
		try {
			if (parser.open(path)) {
				return parser.getBookType();
			}
		} catch (Exception e) {
			Logger.error(e);
		}
		return 0;
	}

	/**
	 * Writes the text of a parsed text book to temp/&lt;name&gt;.txt, where the reader opens it.
	 */
	public static void release(String path, NdbBookParser parser) {
		if (parser.getBookType() != BookParserBase.BookType_Text) {
			return;
		}
		int slash = path.lastIndexOf('/');
		int dot = path.lastIndexOf('.');
		String name = path.substring(slash + 1, dot > slash ? dot : path.length());
		try {
			String exportPath = StorageUtils.getWritablePath("/temp/" + name);
			new java.io.File(exportPath).getParentFile().mkdirs();
			parser.exportChapter(exportPath, 0);
		} catch (Exception e) {
			Logger.error(e);
		}
	}
}
