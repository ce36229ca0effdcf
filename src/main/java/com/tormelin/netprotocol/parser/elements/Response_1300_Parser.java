/*
 * Reads a 1300 response: a resource URL followed by the MD5 string of that file, both plain
 * strings in that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.Response_1300;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_1300_Parser extends ResponseParser<Response_1300> {

	@Override
	public void parseResponse(NetReader reader, Response_1300 response) {
		response.resourceUrl = reader.readString();
		response.fileMD5 = reader.readString();
	}

}
