/*
 * Finds the navigation document of an EPUB package: the OPF text is scanned for a properties
 * attribute holding the nav token, an XML pull parser then confirms a matching item tag, and the
 * href is cut from the raw text rather than read from the parser; null means no such item was
 * found.
 */
package com.tormelin.bookread.epub.toc;

import com.tormelin.bookread.epub.EpubBookFactory;
import com.tormelin.bookread.epub.reader.EpubFileReader;
import com.tormelin.changdulib.DownloadResponse;

import java.io.ByteArrayInputStream;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class NavHrefParser extends EpubFileReader {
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
//		<item id="toc" href="Text/toc.xhtml" media-type="application/xhtml+xml" properties="nav"/>
		int pos = findNavProperties(result);
		XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
		XmlPullParser parser = factory.newPullParser();
		String streamStr = new String(result);
		parser.setInput(new ByteArrayInputStream(streamStr.getBytes()), "utf-8");
		int event = parser.getEventType();
		String src = null;
		while (event != XmlPullParser.END_DOCUMENT) {
			String tagName = parser.getName();
			switch (event) {
			case XmlPullParser.START_TAG:
				if (EpubBookFactory.TAG_ITEM.equals(tagName)) {
					String properties = parser.getAttributeValue(null, EpubBookFactory.ATTR_PROPERTIES);
					// The truncation below leaves nothing after pos, so on any later matching item
					// the next indexOf returns -1 and pos stays -1; only the first matching item
					// can set src.
					if (pos != -1&& hasNavToken(properties)) {
						pos = result.indexOf("/>", pos);
						if (pos != -1) {
							// Cutting the buffer at the tag's closing "/>" makes lastIndexOf find
							// this item's own href, e.g. href="Text/toc.xhtml" properties="nav"/>
							// yields Text/toc.xhtml.
							result.delete(pos, result.length());
							int hrefIndex = result.lastIndexOf(EpubBookFactory.ATTR_HREF);
							if (hrefIndex != -1) {
								int openQuote = result.indexOf("\"", hrefIndex);
								int closeQuote = result.indexOf("\"", openQuote + 1);
								if (openQuote != -1 && closeQuote != -1) {
									src = result.substring(openQuote + 1, closeQuote);
								}
							}
						}
					}
				}
				break;

			case XmlPullParser.END_TAG:
				break;
			default:
				break;
			}

			event = parser.next();
		}
		return src;
	}

	/**
	 * Splits the trimmed value on whitespace and compares each token case-insensitively, so
	 * "cover-image NAV" matches; null gives false.
	 */
	private static boolean hasNavToken(String properties) {
		if (properties == null) {
			return false;
		}
		for (String token : properties.trim().split("\\s+")) {
			if (EpubBookFactory.PROPERTY_NAV.equalsIgnoreCase(token)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Returns the offset of the first properties=" key whose quoted value holds the nav token, or
	 * -1 when none does or a value's closing quote is missing.
	 */
	private static int findNavProperties(StringBuffer result) {
		String key = "properties=\"";
		int from = result.indexOf(key);
		while (from != -1) {
			int start = from + key.length();
			int end = result.indexOf("\"", start);
			if (end == -1) {
				return -1;
			}
			if (hasNavToken(result.substring(start, end))) {
				return from;
			}
			from = result.indexOf(key, end + 1);
		}
		return -1;
	}
}
