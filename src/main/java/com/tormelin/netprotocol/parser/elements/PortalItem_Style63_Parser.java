/*
 * Reads a Style63 portal item in two steps: first an icon URL string, then a list of title/link
 * sub-items. The factory array parser builds that list, and it fills each entry through
 * PortalItem_Style63_Item_Parser.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style63_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style63> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style63 t) {
		t.iconUrl = reader.readString();
		// The list is read after the icon URL. Whatever the array parser consumes fixes where the
		// next record in the enclosing stream begins.
		t.items = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style63_Item.class).parse(reader);
	}
}
