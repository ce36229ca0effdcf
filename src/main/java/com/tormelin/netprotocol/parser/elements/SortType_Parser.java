/*
 * Reads a sort type whose option list comes first in the stream, ahead of its name and int type;
 * the list is read by an array parser for SortTypeContent.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class SortType_Parser extends AbsProtocolParser<ProtocolData.SortType> {

	@Override
	public void parse(NetReader reader, ProtocolData.SortType t) {
		t.content = ProtocolParserFactory.createArrayParser(ProtocolData.SortTypeContent.class).parse(reader);
		t.name = reader.readString();
		t.type = reader.readInt();
	}
}
