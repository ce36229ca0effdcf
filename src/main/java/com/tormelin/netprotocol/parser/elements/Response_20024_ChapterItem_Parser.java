/*
 * Fills one Response_20024_ChapterItem with three 64-bit values: chapterId, index and size.
 * Response_20024_Parser collects these records into a list through the factory's array parser.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_20024_ChapterItem_Parser extends AbsProtocolParser<ProtocolData.Response_20024_ChapterItem> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_20024_ChapterItem t) {
		t.chapterId = reader.readInt64();
		t.index = reader.readInt64();
		t.size = reader.readInt64();
	}
}
