/*
 * Reads the VIP card of response 1030: an expiry date string, then a bought flag that becomes true
 * only when the value read equals 1.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_1030_VipCard_Parser extends AbsProtocolParser<ProtocolData.Response_1030_VipCard> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_1030_VipCard t) {
		t.ExpireDate = reader.readString();
		t.IsBuyVip = reader.readBool() == 1;
	}
}
