/*
 * Reads the Response_31010_JumpIcon list first, then a 64-bit bookId and five strings. Unlike most
 * parsers here, the list comes first, so the scalar fields start only where the array parser
 * stops.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_31010_Parser extends ResponseParser<ProtocolData.Response_31010> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_31010 response) {
		response.jumpIcons = ProtocolParserFactory.createArrayParser(ProtocolData.Response_31010_JumpIcon.class).parse(reader);
		response.bookId = reader.readInt64();
		response.CoverUrl = reader.readString();
		response.bookName = reader.readString();
		response.authorName = reader.readString();
		response.intorduce = reader.readString();
		response.shareLinke = reader.readString();
	}
}
