/*
 * Parses response 1027: a list of cards, a month-card flag, two description strings, a nested VIP
 * config record, an expiry date and a show type.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_1027_Parser extends ResponseParser<ProtocolData.Response_1027> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_1027 response) {
		response.cards = ProtocolParserFactory.createArrayParser(ProtocolData.Response_1027_Card.class).parse(reader);
		// hasMonthCard is true only when the value read is 1.
		response.hasMonthCard = reader.readBool() == 1;
		response.DescContent = reader.readString();
		response.descTitle = reader.readString();
		// The VIP config record carries its own item array plus rule and expiry fields. All of
		// these are consumed before this response's expireDate is read.
		response.vipConfig = ProtocolParserFactory.createParser(ProtocolData.Response_1027_VipConfig.class).parse(reader);
		response.expireDate = reader.readString();
		response.showType = reader.readInt();
	}
}
