/*
 * Reads the 6660 answer: two counts kept as strings, a 64-bit book id, the book cover and name,
 * and a flag.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_6660_Parser extends ResponseParser<ProtocolData.Response_6660> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_6660 response) {
		response.commentCount = reader.readString();
		response.fansCount = reader.readString();
		// bookId is read with readInt64 rather than readInt; the read method must match what the
		// sender wrote, or every later field is misread.
		response.bookId = reader.readInt64();
		response.bookCover = reader.readString();
		response.bookName = reader.readString();
		response.isAuthor = reader.readBool() == 1;
	}
}
