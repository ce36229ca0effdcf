/*
 * Fills a ProtocolData.LotteryItem with two strings, imgUrl and name, followed by an int id read
 * last.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class LotteryItem_Parser extends AbsProtocolParser<ProtocolData.LotteryItem> {

	@Override
	public void parse(NetReader reader, ProtocolData.LotteryItem t) {
		t.imgUrl = reader.readString();
		t.name = reader.readString();
		t.id = reader.readInt();
	}
}
