package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

/**
 * Paging info, in the order the hand-written readers in ProtocolData use.
 */
public class Pagination_Parser extends AbsProtocolParser<BaseNdData.Pagination> {

	@Override
	public void parse(NetReader reader, BaseNdData.Pagination t) {
		t.pageIndex = reader.readInt();
		t.pageNum = reader.readInt();
		t.pageSize = reader.readInt();
		t.recordNum = reader.readInt();
	}
}
