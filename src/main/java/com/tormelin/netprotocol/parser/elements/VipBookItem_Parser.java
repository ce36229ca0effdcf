/*
 * Reads one VIP book: cover, name and link as strings, then the book id last as a 64-bit value.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class VipBookItem_Parser extends AbsProtocolParser<ProtocolData.VipBookItem> {

	@Override
	public void parse(NetReader reader, ProtocolData.VipBookItem t) {
		t.cover = reader.readString();
		t.bookName = reader.readString();
		t.url = reader.readString();
		t.bookId = reader.readInt64();
	}
}
