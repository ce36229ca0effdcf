/*
 * Reads the VIP config section of response 1027: an item list first, then rule title and content,
 * an expiry date, and a bought flag.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_1027_VipConfig_Parser extends AbsProtocolParser<ProtocolData.Response_1027_VipConfig> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_1027_VipConfig t) {
		// The item array is read before any scalar, so the rule title starts where the last item
		// ends.
		t.items = ProtocolParserFactory.createArrayParser(ProtocolData.Response_1027_VipConfig_Item.class).parse(reader);
		t.ruleTitle = reader.readString();
		t.ruleContent = reader.readString();
		t.expireDate = reader.readString();
		// isBuyVip is true only when the value read is 1.
		t.isBuyVip = reader.readBool() == 1;
	}
}
