/*
 * Fills a ProtocolData.CommentDataList whose only content is a nested array of DataItemList
 * entries, read by a parser from ProtocolParserFactory on the same reader; no scalar fields come
 * before or after it.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class CommentDataList_Parser extends AbsProtocolParser<ProtocolData.CommentDataList> {

	@Override
	public void parse(NetReader reader, ProtocolData.CommentDataList t) {
		t.dataItemList = ProtocolParserFactory.createArrayParser(ProtocolData.DataItemList.class).parse(reader);
	}
}
