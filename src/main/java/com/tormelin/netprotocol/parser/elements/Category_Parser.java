/*
 * Fills a ProtocolData.Category with three scalar fields and then a nested list of SortType
 * entries.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Category_Parser extends AbsProtocolParser<ProtocolData.Category> {

	@Override
	public void parse(NetReader reader, ProtocolData.Category t) {
		t.categoryImgUrl = reader.readString();
		t.categoryName = reader.readString();
		t.recommendId = reader.readInt();
		// The factory's array parser for SortType reads the nested list from the same reader,
		// continuing where the recommendId read stopped.
		t.sortTypeContents = ProtocolParserFactory.createArrayParser(ProtocolData.SortType.class).parse(reader);
	}
}
