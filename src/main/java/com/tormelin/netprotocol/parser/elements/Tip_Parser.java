/*
 * Reads one tip: an int id, an image address, an int link type, the link address and a name.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Tip_Parser extends AbsProtocolParser<ProtocolData.Tip> {

	@Override
	public void parse(NetReader reader, ProtocolData.Tip t) {
		t.id = reader.readInt();
		t.imgUrl = reader.readString();
		t.linkType = reader.readInt();
		t.linkUrl = reader.readString();
		t.name = reader.readString();
	}
}
