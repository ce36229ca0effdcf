/*
 * Fills a ProtocolData.NoviceWelfareSecond with three scalars, two nested arrays, one nested
 * DayTaskCarousel object and a trailing endTip string, all read in sequence from the same reader.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class NoviceWelfareSecond_Parser extends AbsProtocolParser<ProtocolData.NoviceWelfareSecond> {

	@Override
	public void parse(NetReader reader, ProtocolData.NoviceWelfareSecond t) {
		t.title = reader.readString();
		t.subTitle = reader.readString();
		t.dayIndex = reader.readInt();
		t.welfareInfoList = ProtocolParserFactory.createArrayParser(ProtocolData.WelfareInfo.class).parse(reader);
		t.dayTaskContentInfo = ProtocolParserFactory.createArrayParser(ProtocolData.DayTaskContent.class).parse(reader);
		// createParser reads a single embedded object, unlike the createArrayParser calls before
		// it.
		t.dayTaskCarouselInfo = ProtocolParserFactory.createParser(ProtocolData.DayTaskCarousel.class).parse(reader);
		// endTip is read only after all three nested structures are consumed.
		t.endTip = reader.readString();
	}
}
