/*
 * Reads one hot search entry: an int id, then its text and an image address, in that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ShopHotSearch_Parser extends AbsProtocolParser<ProtocolData.ShopHotSearch> {

	@Override
	public void parse(NetReader reader, ProtocolData.ShopHotSearch t) {
		t.id = reader.readInt();
		t.hotSearchText = reader.readString();
		t.hotSearchImgUrl = reader.readString();
	}
}
