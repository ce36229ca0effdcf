/*
 * Parses the body of response 90080 as one list of reading-background entries. The factory array
 * parser fills each entry through Response90080ReadBackgroundDto_Parser.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response90080_Parser extends ResponseParser<ProtocolData.Response90080> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response90080 response) {
		// Nothing follows the array, so the body ends where the last entry ends.
		response.hasBuyReadBackList = ProtocolParserFactory.createArrayParser(ProtocolData.Response90080ReadBackgroundDto.class).parse(reader);
	}
}
