/*
 * Reads an icon address and then a target address into the record as two strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Style64_JumIcon_Parser extends AbsProtocolParser<ProtocolData.Style64_JumIcon> {

	@Override
	public void parse(NetReader reader, ProtocolData.Style64_JumIcon t) {
		t.icon = reader.readString();
		t.url = reader.readString();
	}
}
