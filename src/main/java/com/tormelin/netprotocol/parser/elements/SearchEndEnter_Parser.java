/*
 * Reads three strings into a search entry record, in this order: two icon addresses, then an
 * ndAction string.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class SearchEndEnter_Parser extends AbsProtocolParser<ProtocolData.SearchEndEnter> {

	@Override
	public void parse(NetReader reader, ProtocolData.SearchEndEnter t) {
		t.iconUrl = reader.readString();
		t.iconBlackUrl = reader.readString();
		t.ndAction = reader.readString();
	}
}
