/*
 * Parses response 10301: three lists of the same charge item type, a rule list shared with
 * response 1030, a user VIP info record, two titles, a last-bought id, an upgrade record, a token,
 * a button record, an upgrade mode and a pay source.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_10301_Parser extends ResponseParser<ProtocolData.Response_10301> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_10301 response) {
		// vipItems, upVipItems and items share one element type. Only their position in the stream
		// tells them apart, so their order must not change.
		response.vipItems = ProtocolParserFactory.createArrayParser(ProtocolData.Response_10301_ChargeItem.class).parse(reader);
		response.upVipItems = ProtocolParserFactory.createArrayParser(ProtocolData.Response_10301_ChargeItem.class).parse(reader);
		response.items = ProtocolParserFactory.createArrayParser(ProtocolData.Response_10301_ChargeItem.class).parse(reader);
		// The rules reuse Response_1030_Rule, so changing that parser's layout changes both
		// response 1030 and response 10301.
		response.Rules = ProtocolParserFactory.createArrayParser(ProtocolData.Response_1030_Rule.class).parse(reader);
		response.userVipInfo = ProtocolParserFactory.createParser(ProtocolData.Response_10301_UserVipInfo.class).parse(reader);
		response.vipTitle = reader.readString();
		response.svipTitle = reader.readString();
		response.lastBuyItemId = reader.readString();
		// The two nested records, VipUpSvip and VipBtn, are each separated from the other by the
		// lastBuyToken string.
		response.vipUpSvipInfo = ProtocolParserFactory.createParser(ProtocolData.VipUpSvip.class).parse(reader);
		response.lastBuyToken = reader.readString();
		response.vipBtn = ProtocolParserFactory.createParser(ProtocolData.VipBtn.class).parse(reader);
		response.vipUpgradeMode = reader.readInt();
		response.paySource = reader.readString();
	}
}
