/*
 * Decodes response 3605, whose body is only a list of hot-search entries, each holding an id, a
 * text and an image URL.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3605_Parser extends ResponseParser<ProtocolData.Response_3605> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_3605 response) {
		response.hotSearchs = ProtocolParserFactory.createArrayParser(ProtocolData.ShopHotSearch.class).parse(reader);
	}
}
