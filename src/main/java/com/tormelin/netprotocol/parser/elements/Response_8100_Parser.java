/*
 * Reads the 8100 answer, whose body is only a list of error types; an array parser from the
 * factory reads the list and the fields of each element.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_8100_Parser extends ResponseParser<ProtocolData.Response_8100> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_8100 response) {
		response.errorTypes = ProtocolParserFactory.createArrayParser(ProtocolData.ErrorType.class).parse(reader);
	}
}
