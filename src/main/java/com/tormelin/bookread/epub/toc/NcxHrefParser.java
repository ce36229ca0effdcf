/*
 * Returns the href of the OPF manifest item typed application/x-dtbncx+xml by plain text search
 * after the inherited preprocess step, or null if the type, the closing "/>" or a quote is
 * missing.
 */
package com.tormelin.bookread.epub.toc;

import com.tormelin.bookread.epub.reader.EpubFileReader;
import com.tormelin.changdulib.DownloadResponse;

public class NcxHrefParser extends EpubFileReader {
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
		preprocess(result);
//		<item id="item12" href="OEBPS/toc.ncx" media-type="application/x-dtbncx+xml"/>
		int pos = result.indexOf("\"application/x-dtbncx+xml\"");
		if (pos != -1) {
			pos = result.indexOf("/>", pos);
			if (pos != -1) {
				// Dropping everything from the first "/>" after the media type makes
				// lastIndexOf("href") land in that same item, so href="OEBPS/toc.ncx" yields
				// OEBPS/toc.ncx.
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
