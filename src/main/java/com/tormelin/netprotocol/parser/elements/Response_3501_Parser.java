/*
 * Reads Response_3501 by building ruleLists by hand from a count and per-element reads. Three
 * scalars and a LotteryItem list from the factory follow.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

import java.util.ArrayList;

public class Response_3501_Parser extends ResponseParser<ProtocolData.Response_3501> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_3501 response) {
		response.ruleLists = new ArrayList<String>();
		// A count of zero or less skips the loop and leaves ruleLists empty but not null, because
		// the list is created before the count is read.
		int ruleListsCount = reader.readInt();
		for (int i = 0; i < ruleListsCount; i++) {
			// Each string is bracketed by recordBegin and recordEnd on the reader. The two calls
			// stay balanced around the single read.
			reader.recordBegin();
			response.ruleLists.add(reader.readString());
			reader.recordEnd();
		}
		response.headUrl = reader.readString();
		response.nick = reader.readString();
		response.myJiFen = reader.readInt();
		response.jiFenPerTime = reader.readInt();
		response.items = ProtocolParserFactory.createArrayParser(ProtocolData.LotteryItem.class).parse(reader);
	}
}
