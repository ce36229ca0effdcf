/*
 * Fills a ProtocolData.DayTaskCarousel with an open flag, a title and a nested array of
 * DayTaskTrailer entries.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class DayTaskCarousel_Parser extends AbsProtocolParser<ProtocolData.DayTaskCarousel> {

	@Override
	public void parse(NetReader reader, ProtocolData.DayTaskCarousel t) {
		// The flag is true only when readBool returns exactly 1; any other value gives false.
		t.isOpen = reader.readBool() == 1;
		t.title = reader.readString();
		t.trailerRemarkInfo = ProtocolParserFactory.createArrayParser(ProtocolData.DayTaskTrailer.class).parse(reader);
	}
}
