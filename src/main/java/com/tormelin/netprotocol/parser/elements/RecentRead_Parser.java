/*
 * Reads one recently read book: cover URL and name strings, a 64-bit book id, then a link. The id
 * sits between two strings, so its readInt64 call must stay in that position.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class RecentRead_Parser extends AbsProtocolParser<ProtocolData.RecentRead> {

	@Override
	public void parse(NetReader reader, ProtocolData.RecentRead t) {
		t.coverUrl = reader.readString();
		t.bookName = reader.readString();
		t.bookId = reader.readInt64();
		t.href = reader.readString();
	}
}
