/*
 * Fills a ProtocolData.NoviceCategoryInfo with two strings, a nested CategoryInfo array and a
 * trailing moreUrl string.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class NoviceCategoryInfo_Parser extends AbsProtocolParser<ProtocolData.NoviceCategoryInfo> {

	@Override
	public void parse(NetReader reader, ProtocolData.NoviceCategoryInfo t) {
		t.title = reader.readString();
		t.subTitle = reader.readString();
		// moreUrl is read only after the array parser has consumed the whole category list.
		t.categoryInfoList = ProtocolParserFactory.createArrayParser(ProtocolData.CategoryInfo.class).parse(reader);
		t.moreUrl = reader.readString();
	}
}
