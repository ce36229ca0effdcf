/*
 * Reads a VIP label: title, subtitle, arrow and background image addresses, a flag true only for a
 * readBool of 1, and an ndaction.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class VipLabelInfo_Parser extends AbsProtocolParser<ProtocolData.VipLabelInfo> {

	@Override
	public void parse(NetReader reader, ProtocolData.VipLabelInfo t) {
		t.title = reader.readString();
		t.subTitle = reader.readString();
		t.arrowImgurl = reader.readString();
		t.bgImgUrl = reader.readString();
		t.isVip = reader.readBool() == 1;
		t.ndaction = reader.readString();
	}
}
