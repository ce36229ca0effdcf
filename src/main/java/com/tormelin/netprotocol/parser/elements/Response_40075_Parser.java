/*
 * Reads the 40075 answer body: an int flag stored as read, then one nested data record that a
 * parser from the factory reads from the same stream.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_40075_Parser extends ResponseParser<ProtocolData.Response_40075> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_40075 response) {
		// isShow keeps the raw int; it is not turned into a boolean here.
		response.isShow = reader.readInt();
		response.data = ProtocolParserFactory.createParser(ProtocolData.PacketData.class).parse(reader);
	}
}
