/*
 * Reads a Pagination record and then a PCommentEntity list for Response_31003. This is the same
 * shape as Response_124 with a different element type, and the pagination must be read first
 * because both parsers share one reader.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_31003_Parser extends ResponseParser<ProtocolData.Response_31003> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_31003 response) {
		response.pageInfo = ProtocolParserFactory.createParser(BaseNdData.Pagination.class).parse(reader);
		response.commentData = ProtocolParserFactory.createArrayParser(ProtocolData.PCommentEntity.class).parse(reader);
	}
}
