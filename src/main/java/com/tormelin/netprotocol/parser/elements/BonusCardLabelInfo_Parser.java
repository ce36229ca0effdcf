/*
 * Reads a bonus card label as three strings in wire order: title, subtitle, then the ndaction
 * link.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class BonusCardLabelInfo_Parser extends AbsProtocolParser<ProtocolData.BonusCardLabelInfo> {

	@Override
	public void parse(NetReader reader, ProtocolData.BonusCardLabelInfo t) {
		t.title = reader.readString();
		t.subTitle = reader.readString();
		t.ndaction = reader.readString();
	}
}
