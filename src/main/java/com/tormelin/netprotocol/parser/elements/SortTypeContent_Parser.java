/*
 * Reads one sort option as two ints, a sort value and then a direction value, both stored as read.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class SortTypeContent_Parser extends AbsProtocolParser<ProtocolData.SortTypeContent> {

	@Override
	public void parse(NetReader reader, ProtocolData.SortTypeContent t) {
		t.sortValue = reader.readInt();
		t.upOrDown = reader.readInt();
	}
}
