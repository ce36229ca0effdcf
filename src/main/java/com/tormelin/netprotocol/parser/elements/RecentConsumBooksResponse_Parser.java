/*
 * Parses the recent-consumption response body as a single list of RecentConsumBook entries. The
 * factory array parser fills those entries one at a time through RecentConsumBook_Parser.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class RecentConsumBooksResponse_Parser extends ResponseParser<ProtocolData.RecentConsumBooksResponse> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.RecentConsumBooksResponse response) {
		// This one array is the whole body; nothing is read after it.
		response.items = ProtocolParserFactory.createArrayParser(ProtocolData.RecentConsumBook.class).parse(reader);
	}
}
