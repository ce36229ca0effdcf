/*
 * Fills a ProtocolData.DayTaskTrailer from two consecutive strings, trailerTitle followed by
 * trailerRemark.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class DayTaskTrailer_Parser extends AbsProtocolParser<ProtocolData.DayTaskTrailer> {

	@Override
	public void parse(NetReader reader, ProtocolData.DayTaskTrailer t) {
		t.trailerTitle = reader.readString();
		t.trailerRemark = reader.readString();
	}
}
