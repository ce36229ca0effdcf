/*
 * Fills a BookForm: title, then the more link's URL and text, then its books as a counted list of
 * VipBookItem records read through the array parser.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class BookForm_Parser extends AbsProtocolParser<ProtocolData.BookForm> {

	@Override
	public void parse(NetReader reader, ProtocolData.BookForm t) {
		t.title = reader.readString();
		t.moreUrl = reader.readString();
		t.moreText = reader.readString();
		t.books = ProtocolParserFactory.createArrayParser(ProtocolData.VipBookItem.class).parse(reader);
	}
}
