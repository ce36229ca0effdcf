/*
 * Fills Response_31001 with a single list of PCommentEntity records from the factory's array
 * parser. The 31002 item parser and the 31003 parser read lists of the same element type.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_31001_Parser extends ResponseParser<ProtocolData.Response_31001> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_31001 response) {
		response.commentData = ProtocolParserFactory.createArrayParser(ProtocolData.PCommentEntity.class).parse(reader);
	}
}
