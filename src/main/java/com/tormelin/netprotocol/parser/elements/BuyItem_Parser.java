/*
 * Fills a ProtocolData.BuyItem from ten consecutive reader values, mixing strings, 32-bit ints and
 * one 64-bit value, so each read's type and position must match the sender's layout.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class BuyItem_Parser extends AbsProtocolParser<ProtocolData.BuyItem> {

	@Override
	public void parse(NetReader reader, ProtocolData.BuyItem t) {
		t.bookID = reader.readString();
		// chapterIndex alone uses readInt64, taking a wider value than the int fields coinType and
		// resType.
		t.chapterIndex = reader.readInt64();
		t.coinType = reader.readInt();
		t.bookName = reader.readString();
		t.orderPrice = reader.readString();
		t.payTime = reader.readString();
		t.resType = reader.readInt();
		t.priceString = reader.readString();
		t.actionUrl = reader.readString();
		t.subName = reader.readString();
	}
}
