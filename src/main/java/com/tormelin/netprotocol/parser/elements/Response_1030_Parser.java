/*
 * Parses response 1030 in this order: a charge item list, a rule list, a sign card record, a VIP
 * card record, then a pay source string.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_1030_Parser extends ResponseParser<ProtocolData.Response_1030> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_1030 response) {
		response.ChargeItems = ProtocolParserFactory.createArrayParser(ProtocolData.Response_1030_ChargeItem.class).parse(reader);
		response.Rules = ProtocolParserFactory.createArrayParser(ProtocolData.Response_1030_Rule.class).parse(reader);
		// The two card records are single nested objects, not arrays, so they are read with
		// createParser between the rule list and paySource.
		response.SignCard = ProtocolParserFactory.createParser(ProtocolData.Response_1030_SignCard.class).parse(reader);
		response.VipCard = ProtocolParserFactory.createParser(ProtocolData.Response_1030_VipCard.class).parse(reader);
		response.paySource = reader.readString();
	}
}
