/*
 * Fills Response_31002 with one list of Response_31002_Item records. Each element of that type
 * carries three ints and its own PCommentEntity list, read before the next element starts.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_31002_Parser extends ResponseParser<ProtocolData.Response_31002> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_31002 response) {
		response.items = ProtocolParserFactory.createArrayParser(ProtocolData.Response_31002_Item.class).parse(reader);
	}
}
