/*
 * Reads a Style64 portal item with the array first: the Style64_JumIcon list comes before the
 * title string, which is the reverse of Style63's order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style64_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style64> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style64 t) {
		t.jumIcons = ProtocolParserFactory.createArrayParser(ProtocolData.Style64_JumIcon.class).parse(reader);
		// The title is read only after the icon array has consumed its bytes. Moving this read
		// above the array would misalign both fields.
		t.title = reader.readString();
	}
}
