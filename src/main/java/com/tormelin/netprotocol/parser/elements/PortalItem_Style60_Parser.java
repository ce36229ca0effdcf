/*
 * Fills a ProtocolData.PortalItem_Style60 from four consecutive strings, ActionUrl, BookName,
 * ImgSrc and Introduction, read in that order with no numeric fields.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style60_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style60> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style60 t) {
		t.ActionUrl = reader.readString();
		t.BookName = reader.readString();
		t.ImgSrc = reader.readString();
		t.Introduction = reader.readString();
	}
}
