/*
 * Fills a ProtocolData.PortalItem_Style11_Child from three consecutive strings, lengthInfo,
 * messageInfo and ticketInfo, all kept as raw text without conversion.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style11_Child_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style11_Child> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style11_Child t) {
		t.lengthInfo = reader.readString();
		t.messageInfo = reader.readString();
		t.ticketInfo = reader.readString();
	}
}
