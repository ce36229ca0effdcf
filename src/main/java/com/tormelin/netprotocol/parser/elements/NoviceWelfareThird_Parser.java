/*
 * Fills a ProtocolData.NoviceWelfareThird with a title, one embedded NoviceCategoryInfo object and
 * an array of TaskBookInfo entries.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class NoviceWelfareThird_Parser extends AbsProtocolParser<ProtocolData.NoviceWelfareThird> {

	@Override
	public void parse(NetReader reader, ProtocolData.NoviceWelfareThird t) {
		t.title = reader.readString();
		// The single object is parsed first, so the book array starts where the nested object's
		// reads end.
		t.categoryInfo = ProtocolParserFactory.createParser(ProtocolData.NoviceCategoryInfo.class).parse(reader);
		t.bookInfo = ProtocolParserFactory.createArrayParser(ProtocolData.TaskBookInfo.class).parse(reader);
	}
}
