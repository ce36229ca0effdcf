/*
 * Fills one book record with ten fields in fixed order: a 64-bit id, strings for the names, image,
 * intro, link and update time, two ints, and a closing comment string.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_8002_Book_Parser extends AbsProtocolParser<ProtocolData.Response_8002_Book> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_8002_Book t) {
		t.bookId = reader.readInt64();
		t.bookName = reader.readString();
		t.authorName = reader.readString();
		t.imgUrl = reader.readString();
		t.introduce = reader.readString();
		t.readOnlineHref = reader.readString();
		// lastUpdateTime is kept as the string sent; no date parsing happens here.
		t.lastUpdateTime = reader.readString();
		t.bookDoType = reader.readInt();
		t.chapterNum = reader.readInt();
		t.authComment = reader.readString();
	}
}
