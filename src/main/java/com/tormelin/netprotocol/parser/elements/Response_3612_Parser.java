/*
 * Reads a Pagination record, an int allPageCount and a LogItem list for Response_3612. The int
 * sits between the two structured reads, so it must be read after the pagination parser returns.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3612_Parser extends ResponseParser<ProtocolData.Response_3612> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_3612 response) {
		response.pageinfo = ProtocolParserFactory.createParser(BaseNdData.Pagination.class).parse(reader);
		response.allPageCount = reader.readInt();
		response.logItems = ProtocolParserFactory.createArrayParser(ProtocolData.LogItem.class).parse(reader);
	}
}
