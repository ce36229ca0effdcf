/*
 * Fills a ProtocolData.PortalItem_Style1_GdsId_Item by reading one string into gdsId; the id is
 * kept as text, not as a number.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style1_GdsId_Item_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style1_GdsId_Item> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style1_GdsId_Item t) {
		t.gdsId = reader.readString();
	}
}
