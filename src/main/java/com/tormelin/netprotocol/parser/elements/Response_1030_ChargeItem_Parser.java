/*
 * Reads one charge item of response 1030: gift and money ints, an id, a flag, a long run of mixed
 * ints and strings, and finally a ChargeItemOther list.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_1030_ChargeItem_Parser extends AbsProtocolParser<ProtocolData.Response_1030_ChargeItem> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_1030_ChargeItem t) {
		t.firstGiveGift = reader.readInt();
		t.firstGiveMoney = reader.readInt();
		t.hWItemId = reader.readString();
		t.isChoose = reader.readInt();
		// isRight becomes a boolean only on a value of 1, while isChoose just before it stays a
		// raw int.
		t.isRight = reader.readBool() == 1;
		t.oldItemId = reader.readString();
		t.originMoney = reader.readInt();
		t.itemType = reader.readInt();
		t.NeedMoney = reader.readInt();
		t.Title = reader.readString();
		t.SubTitle = reader.readString();
		t.Tip = reader.readString();
		t.ItemId = reader.readString();
		t.ShopItem = reader.readString();
		t.ShowCorner = reader.readInt();
		t.ChargeType = reader.readInt();
		t.freeDays = reader.readInt();
		t.cardType = reader.readInt();
		t.bookMoney = reader.readInt();
		t.giftMoney = reader.readInt();
		// Here the ChargeItemOther list is read last, the opposite of the 10301 charge item. The
		// two parsers cannot share one layout even though they hold similar fields.
		t.chargeItemOthers = ProtocolParserFactory.createArrayParser(ProtocolData.ChargeItemOther.class).parse(reader);
	}
}
