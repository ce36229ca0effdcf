/*
 * Fills a ProtocolData.PortalItem_Style59_Tag by reading a single string into Tag; the record
 * holds just that one value.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style59_Tag_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style59_Tag> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style59_Tag t) {
		t.Tag = reader.readString();
	}
}
