/*
 * Reads the sign card of response 1030: an expiry date, a month-card flag that is true only when
 * the value read is 1, a remark, and a second expiry date.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_1030_SignCard_Parser extends AbsProtocolParser<ProtocolData.Response_1030_SignCard> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_1030_SignCard t) {
		t.ExpireDate = reader.readString();
		t.HasMonthCard = reader.readBool() == 1;
		t.noMonthCardRemark = reader.readString();
		t.plusExpireDate = reader.readString();
	}
}
