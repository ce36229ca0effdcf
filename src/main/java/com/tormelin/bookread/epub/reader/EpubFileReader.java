package com.tormelin.bookread.epub.reader;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Finds the href of one kind of item in an unpacked EPUB's package (OPF) file.
 */
public abstract class EpubFileReader {

	/**
	 * Returns the href, relative to the OPF file, or null when there is no such item.
	 */
	public abstract String findHref(String opfFilePath) throws Exception;

	protected byte[] readFile(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Quotes attribute values with double quotes, so the text searches find single-quoted ones
	 * too.
	 */
	protected void preprocess(StringBuffer text) {
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == '\'') {
				text.setCharAt(i, '"');
			}
		}
	}
}
