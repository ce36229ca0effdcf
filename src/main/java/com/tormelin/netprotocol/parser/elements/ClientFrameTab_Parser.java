/*
 * Fills a ProtocolData.ClientFrameTab from a string, an int and a string in that order: href,
 * tabID, then title.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ClientFrameTab_Parser extends AbsProtocolParser<ProtocolData.ClientFrameTab> {

	@Override
	public void parse(NetReader reader, ProtocolData.ClientFrameTab t) {
		t.href = reader.readString();
		t.tabID = reader.readInt();
		t.title = reader.readString();
	}
}
