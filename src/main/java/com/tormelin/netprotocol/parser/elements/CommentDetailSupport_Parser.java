/*
 * Fills a ProtocolData.CommentDetailSupport with an id, a link and a recordCount, then a nested
 * array of CommentDetailSupport_Child entries.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class CommentDetailSupport_Parser extends AbsProtocolParser<ProtocolData.CommentDetailSupport> {

	@Override
	public void parse(NetReader reader, ProtocolData.CommentDetailSupport t) {
		t.iD = reader.readString();
		t.href = reader.readString();
		// recordCount is read as its own int; the code does not use it to size or check the
		// childList read that follows.
		t.recordCount = reader.readInt();
		t.childList = ProtocolParserFactory.createArrayParser(ProtocolData.CommentDetailSupport_Child.class).parse(reader);
	}
}
