/*
 * Fills a ProtocolData.PortalItem_Style62 with a nested array of PortalItem_Style62_Child entries
 * followed by an int Num.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style62_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style62> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style62 t) {
		t.Items = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style62_Child.class).parse(reader);
		// Num is read after the array and is not used to size it.
		t.Num = reader.readInt();
	}
}
