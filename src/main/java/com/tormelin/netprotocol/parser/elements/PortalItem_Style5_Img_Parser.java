/*
 * Fills a ProtocolData.PortalItem_Style5_Img with two consecutive strings, BigImg read before Img.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style5_Img_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style5_Img> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style5_Img t) {
		t.BigImg = reader.readString();
		t.Img = reader.readString();
	}
}
