/*
 * Fills one Style63 sub-item with two strings, title then link. The Style63 array parser reads
 * each entry through this parser, so this read order is the layout each entry must have.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style63_Item_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style63_Item> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style63_Item t) {
		t.title = reader.readString();
		t.link = reader.readString();
	}
}
