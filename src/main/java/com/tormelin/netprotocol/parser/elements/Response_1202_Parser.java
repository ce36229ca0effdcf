/*
 * Reads the body of a 1202 response, which carries a single string stored as the response's
 * default action.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.Response_1202;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_1202_Parser extends ResponseParser<Response_1202> {

	@Override
	public void parseResponse(NetReader reader, Response_1202 response) {
		response.defaultNdaction = reader.readString();
	}

}
