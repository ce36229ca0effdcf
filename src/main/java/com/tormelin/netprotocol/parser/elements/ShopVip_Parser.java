/*
 * Reads two flags and a link string; each flag is true only when readBool gives exactly 1.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ShopVip_Parser extends AbsProtocolParser<ProtocolData.ShopVip> {

	@Override
	public void parse(NetReader reader, ProtocolData.ShopVip t) {
		t.isShowVip = reader.readBool() == 1;
		t.isVip = reader.readBool() == 1;
		t.vipUrl = reader.readString();
	}
}
