/*
 * Reads three purchase flags in order, vip, svip and up-svip; each is true only when readBool
 * gives exactly 1.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class VipBtn_Parser extends AbsProtocolParser<ProtocolData.VipBtn> {

	@Override
	public void parse(NetReader reader, ProtocolData.VipBtn t) {
		t.vipIsBuy = reader.readBool() == 1;
		t.svipIsBuy = reader.readBool() == 1;
		t.upSvipIsBuy = reader.readBool() == 1;
	}
}
