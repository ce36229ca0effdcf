/*
 * Reads one card entry of response 1027: a flag, ten int amounts and counters, five strings, then
 * three more ints.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_1027_Card_Parser extends AbsProtocolParser<ProtocolData.Response_1027_Card> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_1027_Card t) {
		// isRight becomes a boolean only when the value read is 1, while isChoose right after it
		// stays a raw int. The two flags are stored differently, so their reads cannot be swapped.
		t.isRight = reader.readBool() == 1;
		t.isChoose = reader.readInt();
		t.allBookMoney = reader.readInt();
		t.allGiftMoney = reader.readInt();
		t.orginMoney = reader.readInt();
		t.needMoney = reader.readInt();
		t.firstGiveMoney = reader.readInt();
		t.firstGiveGift = reader.readInt();
		t.giftPerDay = reader.readInt();
		t.awardMoneyPerDay = reader.readInt();
		t.canSignDays = reader.readInt();
		t.title = reader.readString();
		t.Tip = reader.readString();
		t.remarks = reader.readString();
		t.itemId = reader.readString();
		t.shopItem = reader.readString();
		t.showCorner = reader.readInt();
		t.itemType = reader.readInt();
		t.isVipConfig = reader.readInt();
	}
}
