/*
 * Reads Response_122 as exactly two ints, recentBookStatus then myCommentStatus, with no strings
 * or nested records.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_122_Parser extends ResponseParser<ProtocolData.Response_122> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_122 response) {
		response.recentBookStatus = reader.readInt();
		response.myCommentStatus = reader.readInt();
	}
}
