/*
 * Fills a ProtocolData.CommentDetailSupport_Child from four values: title and href strings, the
 * isPrivate flag read as a plain int rather than through readBool, then headFrameUrl.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class CommentDetailSupport_Child_Parser extends AbsProtocolParser<ProtocolData.CommentDetailSupport_Child> {

	@Override
	public void parse(NetReader reader, ProtocolData.CommentDetailSupport_Child t) {
		t.title = reader.readString();
		t.href = reader.readString();
		t.isPrivate = reader.readInt();
		t.headFrameUrl = reader.readString();
	}
}
