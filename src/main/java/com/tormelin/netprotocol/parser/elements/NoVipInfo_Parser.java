/*
 * Fills a ProtocolData.NoVipInfo with a show flag and three strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class NoVipInfo_Parser extends AbsProtocolParser<ProtocolData.NoVipInfo> {

	@Override
	public void parse(NetReader reader, ProtocolData.NoVipInfo t) {
		// isShow is true only when readBool returns exactly 1.
		t.isShow = reader.readBool() == 1;
		t.title = reader.readString();
		t.moneyTitle = reader.readString();
		t.linkUrl = reader.readString();
	}
}
