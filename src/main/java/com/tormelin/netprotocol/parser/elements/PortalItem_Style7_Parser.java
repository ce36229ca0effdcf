/*
 * Reads a Style7 portal item as a flat sequence of strings and ints in fixed order. It ends with a
 * nested PortalForm, which is parsed by the factory parser for that type.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style7_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style7> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style7 t) {
		t.iD = reader.readString();
		t.caption = reader.readString();
		t.href = reader.readString();
		t.img = reader.readString();
		t.showType = reader.readInt();
		t.checkFlag = reader.readInt();
		t.maskImg = reader.readString();
		t.resID = reader.readString();
		t.mockType = reader.readInt();
		// The sub-form is the last read, so everything it holds is consumed after mockType.
		// Style9's controlList is a list of Style7 records, so a whole PortalForm can sit inside
		// each entry of that list.
		t.subForm = ProtocolParserFactory.createParser(ProtocolData.PortalForm.class).parse(reader);
	}
}
