/*
 * Reads one Response_31002_Item as three ints followed by a list of PCommentEntity records.
 * Response_31002_Parser reads a list of these items, which gives a list nested inside a list.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_31002_Item_Parser extends AbsProtocolParser<ProtocolData.Response_31002_Item> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_31002_Item t) {
		t.HasSecret = reader.readInt();
		t.commentCount = reader.readInt();
		t.pIndex = reader.readInt();
		t.commentData = ProtocolParserFactory.createArrayParser(ProtocolData.PCommentEntity.class).parse(reader);
	}
}
