/*
 * Fills a ProtocolData.PacketData from five consecutive strings, title, intro, btnText, imgSrc and
 * linkUrl, read in exactly that order from the reader.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PacketData_Parser extends AbsProtocolParser<ProtocolData.PacketData> {

	@Override
	public void parse(NetReader reader, ProtocolData.PacketData t) {
		t.title = reader.readString();
		t.intro = reader.readString();
		t.btnText = reader.readString();
		t.imgSrc = reader.readString();
		t.linkUrl = reader.readString();
	}
}
