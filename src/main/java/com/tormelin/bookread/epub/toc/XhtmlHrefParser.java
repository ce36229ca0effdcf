/*
 * Returns the href of the first OPF manifest item whose media type is application/xhtml+xml, using
 * the same text search as the NCX lookup but without preprocessing; null when the type, "/>" or a
 * quote is missing.
 */
package com.tormelin.bookread.epub.toc;

import com.tormelin.bookread.epub.reader.EpubFileReader;
import com.tormelin.changdulib.DownloadResponse;

public class XhtmlHrefParser extends EpubFileReader {
	/**
	 * 
	 * @param opfFilePath
	 * @return href 类似OEBPS/..
	 * @throws Exception
	 */
	@Override
	public String findHref(String opfFilePath) throws Exception {
		byte[] data = readFile(opfFilePath);
		StringBuffer result = new StringBuffer(new String(data, DownloadResponse.CHARSET));
//		<item id="item2" href="OEBPS/titlepage.xhtml" media-type="application/xhtml+xml"/>
		int pos = result.indexOf("\"application/xhtml+xml\"");
		if (pos != -1) {
			pos = result.indexOf("/>", pos);
			if (pos != -1) {
				result.delete(pos, result.length());
				int hrefIndex = result.lastIndexOf("href");
				if (hrefIndex != -1) {
					int openQuote = result.indexOf("\"", hrefIndex);
					int closeQuote = result.indexOf("\"", openQuote + 1);
					if (openQuote != -1 && closeQuote != -1) {
						return result.substring(openQuote + 1, closeQuote);
					}
				}
			}
		}
		return null;
	}
}
