/*
 * Fills a ProtocolData.PortalItem_Style19_Child with an int type, the actionUrl and tips strings,
 * and finally an int newCount, read in that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style19_Child_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style19_Child> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style19_Child t) {
		t.type = reader.readInt();
		t.actionUrl = reader.readString();
		t.tips = reader.readString();
		t.newCount = reader.readInt();
	}
}
