/*
 * Fills a ProtocolData.BuyHistory from two consecutive strings, headUrl then buyRM; swapping the
 * two reads would swap their values.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class BuyHistory_Parser extends AbsProtocolParser<ProtocolData.BuyHistory> {

	@Override
	public void parse(NetReader reader, ProtocolData.BuyHistory t) {
		t.headUrl = reader.readString();
		t.buyRM = reader.readString();
	}
}
