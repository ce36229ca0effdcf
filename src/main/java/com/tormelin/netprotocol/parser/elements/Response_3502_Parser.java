/*
 * Reads Response_3502 as gainItem, gainItemId, gainItemUrl, currentJiFen and gainIndex: a flag, an
 * int, a string, then two ints.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_3502_Parser extends ResponseParser<ProtocolData.Response_3502> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_3502 response) {
		// Only a readBool result of exactly 1 makes gainItem true.
		response.gainItem = reader.readBool() == 1;
		response.gainItemId = reader.readInt();
		response.gainItemUrl = reader.readString();
		response.currentJiFen = reader.readInt();
		response.gainIndex = reader.readInt();
	}
}
