/*
 * Fills a ProtocolData.ChapterItem with a download URL string followed by two int dimensions,
 * width read before height.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ChapterItem_Parser extends AbsProtocolParser<ProtocolData.ChapterItem> {

	@Override
	public void parse(NetReader reader, ProtocolData.ChapterItem t) {
		t.downloadUrl = reader.readString();
		t.width = reader.readInt();
		t.height = reader.readInt();
	}
}
