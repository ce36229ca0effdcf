/*
 * Fills a ProtocolData.OrderInfo from seven consecutive values, mostly strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class OrderInfo_Parser extends AbsProtocolParser<ProtocolData.OrderInfo> {

	@Override
	public void parse(NetReader reader, ProtocolData.OrderInfo t) {
		t.orderNum = reader.readString();
		t.orderMoneyType = reader.readInt();
		t.orderImgurl = reader.readString();
		// rebate is read as a 64-bit value, while orderMoneyType is a 32-bit int.
		t.rebate = reader.readInt64();
		t.orderStatusRm = reader.readString();
		t.orderGoodsName = reader.readString();
		t.orderTime = reader.readString();
	}
}
