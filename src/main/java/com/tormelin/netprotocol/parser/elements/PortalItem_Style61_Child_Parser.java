/*
 * Fills a ProtocolData.PortalItem_Style61_Child with two consecutive strings, Name read first and
 * Value second.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style61_Child_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style61_Child> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style61_Child t) {
		t.Name = reader.readString();
		t.Value = reader.readString();
	}
}
