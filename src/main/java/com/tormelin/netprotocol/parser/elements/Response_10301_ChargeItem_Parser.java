/*
 * Reads one charge item for response 10301. Unlike the 1030 charge item, its ChargeItemOther list
 * comes first, and the scalar fields after it are read in alphabetical order of their names.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_10301_ChargeItem_Parser extends AbsProtocolParser<ProtocolData.Response_10301_ChargeItem> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_10301_ChargeItem t) {
		// Putting the nested list first means every scalar after it depends on the array parser
		// stopping exactly at the end of the list.
		t.chargeItemOthers = ProtocolParserFactory.createArrayParser(ProtocolData.ChargeItemOther.class).parse(reader);
		t.freeDays = reader.readInt();
		t.hWItemId = reader.readString();
		// isBuyBtn becomes true only when the value read is 1.
		t.isBuyBtn = reader.readBool() == 1;
		t.itemId = reader.readString();
		t.itemWelfare = reader.readString();
		t.needMoney = reader.readInt();
		t.originMoney = reader.readInt();
		t.shopItem = reader.readString();
		t.showCorner = reader.readInt();
		t.subTitle = reader.readString();
		t.tip = reader.readString();
		t.title = reader.readString();
	}
}
