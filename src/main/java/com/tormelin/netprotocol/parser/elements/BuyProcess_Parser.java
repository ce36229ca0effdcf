/*
 * Fills a ProtocolData.BuyProcess by reading two strings in sequence, iconTitle first and iconUrl
 * second, matching their order in the stream.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class BuyProcess_Parser extends AbsProtocolParser<ProtocolData.BuyProcess> {

	@Override
	public void parse(NetReader reader, ProtocolData.BuyProcess t) {
		t.iconTitle = reader.readString();
		t.iconUrl = reader.readString();
	}
}
