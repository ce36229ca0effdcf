/*
 * Fills a ProtocolData.ClientFrame with its name and then a nested list of ClientFrameTab entries.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class ClientFrame_Parser extends AbsProtocolParser<ProtocolData.ClientFrame> {

	@Override
	public void parse(NetReader reader, ProtocolData.ClientFrame t) {
		t.frameName = reader.readString();
		// The nested array is parsed by a factory-built parser on the same reader, so it must be
		// read after frameName.
		t.frameTabList = ProtocolParserFactory.createArrayParser(ProtocolData.ClientFrameTab.class).parse(reader);
	}
}
