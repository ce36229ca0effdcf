/*
 * Reads the 6011 answer: a flag, a device id string and a list of items read by an array parser
 * for the item type.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_6011_Parser extends ResponseParser<ProtocolData.Response_6011> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_6011 response) {
		// Only a readBool value of exactly 1 counts as true; any other value, such as 0 or 2,
		// gives false.
		response.isVip = reader.readBool() == 1;
		response.vipDeviceGuid = reader.readString();
		response.items = ProtocolParserFactory.createArrayParser(ProtocolData.Response_6011_Item.class).parse(reader);
	}
}
