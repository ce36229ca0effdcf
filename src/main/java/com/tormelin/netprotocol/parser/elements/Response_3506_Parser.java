/*
 * Fills a Response_3506 from a NetReader in three steps: an array of log items, an int page count,
 * then a single Pagination object from the factory's single-item parser.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.BaseNdData.Pagination;
import com.tormelin.netprotocol.ProtocolData.LogItem;
import com.tormelin.netprotocol.ProtocolData.Response_3506;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_3506_Parser extends ResponseParser<Response_3506> {
	@Override
	public void parseResponse(NetReader nr, Response_3506 gd) {
		// logItems
		gd.logItems = ProtocolParserFactory.createArrayParser(LogItem.class).parse(nr);
		gd.allPageCount = nr.readInt();
		// pageinfo
		gd.pageinfo = (Pagination)ProtocolParserFactory.createParser(Pagination.class).parse(nr);
	}

	@Override
	public void turn(Response_3506 gd) {
		
	}
}
