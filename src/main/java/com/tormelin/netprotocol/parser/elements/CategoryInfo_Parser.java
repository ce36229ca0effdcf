/*
 * Fills a ProtocolData.CategoryInfo from seven consecutive values; bookNum is read as a string
 * even though it sits among int fields, and the read type at each position must match the sender.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class CategoryInfo_Parser extends AbsProtocolParser<ProtocolData.CategoryInfo> {

	@Override
	public void parse(NetReader reader, ProtocolData.CategoryInfo t) {
		t.cID = reader.readInt();
		t.channel = reader.readInt();
		t.cName = reader.readString();
		t.cType = reader.readInt();
		t.bookNum = reader.readString();
		t.moreType = reader.readInt();
		t.categoryUrl = reader.readString();
	}
}
