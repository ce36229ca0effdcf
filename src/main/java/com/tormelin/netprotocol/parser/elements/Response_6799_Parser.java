/*
 * Reads a paged comment answer: a pagination record first, then a reply count and title, then the
 * comment list from an array parser.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_6799_Parser extends ResponseParser<ProtocolData.Response_6799> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_6799 response) {
		// Pagination is a BaseNdData type, not a ProtocolData one, but is read through the same
		// factory; it leads the body, so it must be read first.
		response.pagination = ProtocolParserFactory.createParser(BaseNdData.Pagination.class).parse(reader);
		response.replyNum = reader.readInt();
		response.title = reader.readString();
		response.commentDataList = ProtocolParserFactory.createArrayParser(ProtocolData.CommentDataList.class).parse(reader);
	}
}
