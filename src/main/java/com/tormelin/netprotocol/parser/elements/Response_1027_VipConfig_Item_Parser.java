/*
 * Reads one VIP option inside the 1027 VIP config: title and subtitle strings, an int needMoney,
 * tip, shop item and item id strings, then showCorner as an int.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_1027_VipConfig_Item_Parser extends AbsProtocolParser<ProtocolData.Response_1027_VipConfig_Item> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_1027_VipConfig_Item t) {
		t.title = reader.readString();
		t.subTitle = reader.readString();
		// needMoney is the only int before showCorner; every other field is a string, so its
		// position must stay fixed.
		t.needMoney = reader.readInt();
		t.tip = reader.readString();
		t.shopItem = reader.readString();
		t.itemId = reader.readString();
		t.showCorner = reader.readInt();
	}
}
