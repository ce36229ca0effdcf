/*
 * Parses response 1023, whose whole body is a single flag. The flag is read as a number and
 * becomes true only when that number equals 1.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_1023_Parser extends ResponseParser<ProtocolData.Response_1023> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_1023 response) {
		response.hasRealName = reader.readBool() == 1;
	}
}
