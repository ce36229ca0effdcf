/*
 * Reads the 601 answer: a version string and two flags, in that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_601_Parser extends ResponseParser<ProtocolData.Response_601> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_601 response) {
		response.ver = reader.readString();
		// Each flag is true only when readBool gives exactly 1.
		response.isAppstore = reader.readBool() == 1;
		response.isHideGoogle = reader.readBool() == 1;
	}
}
