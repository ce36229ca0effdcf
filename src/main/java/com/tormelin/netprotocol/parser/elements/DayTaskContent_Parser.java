/*
 * Fills a ProtocolData.DayTaskContent from thirteen values, including a nested WelfareInfo array
 * placed before the last two scalars.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class DayTaskContent_Parser extends AbsProtocolParser<ProtocolData.DayTaskContent> {

	@Override
	public void parse(NetReader reader, ProtocolData.DayTaskContent t) {
		t.id = reader.readInt();
		t.dayTitle = reader.readString();
		t.daySubTitle = reader.readString();
		t.dayLabel = reader.readString();
		// isToday is true only when readBool yields exactly 1.
		t.isToday = reader.readBool() == 1;
		t.showType = reader.readInt();
		t.linkUrl = reader.readString();
		t.endTip = reader.readString();
		t.btnName = reader.readString();
		t.taskTitle = reader.readString();
		// The welfare list is read in place, so taskToComplete and smallLinkType are read from
		// where that array's parser stops.
		t.welfareInfoList = ProtocolParserFactory.createArrayParser(ProtocolData.WelfareInfo.class).parse(reader);
		t.taskToComplete = reader.readString();
		t.smallLinkType = reader.readInt();
	}
}
