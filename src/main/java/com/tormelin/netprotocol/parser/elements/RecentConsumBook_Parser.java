/*
 * Reads one entry of the recent-consumption list: a 64-bit book id, title and image strings, two
 * int consumption amounts, then time, link and info strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class RecentConsumBook_Parser extends AbsProtocolParser<ProtocolData.RecentConsumBook> {

	@Override
	public void parse(NetReader reader, ProtocolData.RecentConsumBook t) {
		// bookId is a 64-bit value here, unlike the string ids used by most other parsers, so it
		// needs readInt64.
		t.bookId = reader.readInt64();
		t.title = reader.readString();
		t.img = reader.readString();
		t.coinConsum = reader.readInt();
		t.giftConsum = reader.readInt();
		t.lastConsumTime = reader.readString();
		t.href = reader.readString();
		t.consumInfo = reader.readString();
	}
}
