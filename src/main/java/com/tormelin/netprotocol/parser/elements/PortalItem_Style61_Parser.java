/*
 * Fills a ProtocolData.PortalItem_Style61 with an action string and CID, three nested arrays of
 * PortalItem_Style61_Child, a title, three int indexes and a nested PortalForm object.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style61_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style61> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style61 t) {
		t.Action = reader.readString();
		t.CID = reader.readInt();
		// The three column arrays are read back to back with the same element type, so their order
		// decides which list lands in SelectCol1, SelectCol2 and SelectCol3.
		t.SelectCol1 = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style61_Child.class).parse(reader);
		t.SelectCol2 = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style61_Child.class).parse(reader);
		t.SelectCol3 = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style61_Child.class).parse(reader);
		t.Title = reader.readString();
		// The col indexes are stored as read; nothing here checks them against the lengths of the
		// arrays above.
		t.col1Index = reader.readInt();
		t.col2Index = reader.readInt();
		t.col3Index = reader.readInt();
		// subForm is one embedded object and the last value read.
		t.subForm = ProtocolParserFactory.createParser(ProtocolData.PortalForm.class).parse(reader);
	}
}
