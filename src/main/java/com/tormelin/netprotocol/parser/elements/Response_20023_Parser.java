/*
 * Reads four scalars for Response_20023, then one nested Response_20023_Child record through the
 * factory. The nested record ends the response.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_20023_Parser extends ResponseParser<ProtocolData.Response_20023> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_20023 response) {
		response.need = reader.readInt();
		response.money = reader.readInt();
		response.imgUrl = reader.readString();
		response.linkUrl = reader.readString();
		// giftMoney is read after the two strings rather than next to need and money, so it must
		// stay in this position.
		response.giftMoney = reader.readInt();
		response.item = ProtocolParserFactory.createParser(ProtocolData.Response_20023_Child.class).parse(reader);
	}
}
