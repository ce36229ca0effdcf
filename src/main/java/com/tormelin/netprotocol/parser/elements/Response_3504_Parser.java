/*
 * Fills a Response_3504 from a NetReader: an array of shop items read by the factory's array
 * parser, followed by one int stored as allPageCount. turn is overridden with an empty body.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.JiFenShopItem;
import com.tormelin.netprotocol.ProtocolData.Response_3504;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_3504_Parser extends ResponseParser<Response_3504> {
	@Override
	public void parseResponse(NetReader nr, Response_3504 gd) {
		// items
		gd.items = ProtocolParserFactory.createArrayParser(JiFenShopItem.class).parse(nr);
		gd.allPageCount = nr.readInt();
	}

	@Override
	public void turn(Response_3504 gd) {
		
	}
}
