/*
 * Fills a ProtocolData.PortalItem_Style59 with six scalar fields and a final nested array of
 * PortalItem_Style59_Tag entries.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style59_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style59> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style59 t) {
		t.ActionUrl = reader.readString();
		t.BookName = reader.readString();
		t.BookType = reader.readInt();
		t.Cover = reader.readString();
		t.MskImg = reader.readString();
		// Score is read as a string, while BookType is an int.
		t.Score = reader.readString();
		// The Tags array is the last item, so nothing in this record follows it on the reader.
		t.Tags = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style59_Tag.class).parse(reader);
	}
}
