/*
 * Parses response 1033 as two strings, reward chapter ids then reward type. The ids are kept as
 * one string and are not split into a list.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_1033_Parser extends ResponseParser<ProtocolData.Response_1033> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_1033 response) {
		response.rewardChapterIds = reader.readString();
		response.rewardType = reader.readString();
	}
}
