/*
 * Fills a ProtocolData.PortalItem_Style16 with an id, a link and a recordCount, then a nested
 * array of PortalItem_Style16_Child entries, mirroring CommentDetailSupport_Parser.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style16_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style16> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style16 t) {
		t.iD = reader.readString();
		t.href = reader.readString();
		// recordCount is not used to size or check childList.
		t.recordCount = reader.readInt();
		t.childList = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style16_Child.class).parse(reader);
	}
}
