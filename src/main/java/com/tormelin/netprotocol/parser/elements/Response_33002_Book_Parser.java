/*
 * Reads one book entry of response 33002: a 64-bit id, six strings, then canReceive and hadReceive
 * as raw ints, in that wire order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_33002_Book_Parser extends AbsProtocolParser<ProtocolData.Response_33002_Book> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_33002_Book t) {
		t.bookId = reader.readInt64();
		t.bookName = reader.readString();
		t.coverImg = reader.readString();
		t.introduce = reader.readString();
		t.author = reader.readString();
		t.readOnlineUrl = reader.readString();
		t.detailUrl = reader.readString();
		// These two are kept as ints, unlike the readBool fields elsewhere, so callers compare the
		// numbers themselves.
		t.canReceive = reader.readInt();
		t.hadReceive = reader.readInt();
	}
}
