/*
 * Reads Response_3614 as a string, a list of ShopTipContent records and another string. The
 * trailing shopTipImg starts wherever the array parser stops reading.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3614_Parser extends ResponseParser<ProtocolData.Response_3614> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_3614 response) {
		response.backgroundColor = reader.readString();
		response.shopTipContents = ProtocolParserFactory.createArrayParser(ProtocolData.ShopTipContent.class).parse(reader);
		response.shopTipImg = reader.readString();
	}
}
