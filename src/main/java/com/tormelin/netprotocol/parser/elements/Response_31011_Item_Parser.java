/*
 * Reads one Response_31011_Item as two 64-bit values, three strings, a 64-bit duration, two ints
 * and a flag.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_31011_Item_Parser extends AbsProtocolParser<ProtocolData.Response_31011_Item> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_31011_Item t) {
		t.chapterIndex = reader.readInt64();
		t.chapterId = reader.readInt64();
		t.chapterName = reader.readString();
		t.url = reader.readString();
		t.size = reader.readString();
		t.duration = reader.readInt64();
		t.width = reader.readInt();
		t.height = reader.readInt();
		// readBool is compared with 1, so only a result of exactly 1 sets hasShowNew to true; 0 or
		// any other value gives false.
		t.hasShowNew = reader.readBool() == 1;
	}
}
