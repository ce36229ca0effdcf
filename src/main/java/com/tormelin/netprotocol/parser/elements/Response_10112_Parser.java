/*
 * Parses response 10112: two id strings, an update interval, status and coin ints, a free message,
 * a gift amount, then a list of MulityWMLInfo entries built by the factory array parser.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_10112_Parser extends ResponseParser<ProtocolData.Response_10112> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_10112 response) {
		response.actionID = reader.readString();
		response.applicationID = reader.readString();
		response.nextUpdateTimeSpan = reader.readInt();
		response.status = reader.readInt();
		response.userCoins = reader.readInt();
		response.freeMessage = reader.readString();
		response.giftMoney = reader.readInt();
		// This list ends the body. Response_117 reads the same MulityWMLInfo type, so both
		// responses depend on one element parser.
		response.batchBuyTypeList = ProtocolParserFactory.createArrayParser(ProtocolData.MulityWMLInfo.class).parse(reader);
	}
}
