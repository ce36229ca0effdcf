/*
 * Fills a Response_3707 from a NetReader in order. It reads charge items, an int64 remaining time,
 * charge bonuses and third-party pay entries as factory-parsed arrays, then a coupon remark, a
 * coupon flag and a pay source string.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.ChargeBonus;
import com.tormelin.netprotocol.ProtocolData.ChargeItem_3707;
import com.tormelin.netprotocol.ProtocolData.Response_3707;
import com.tormelin.netprotocol.ProtocolData.ThirdPayInfo;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_3707_Parser extends ResponseParser<Response_3707> {

	@Override
	public void parseResponse(NetReader nr, Response_3707 data) {
		data.items = ProtocolParserFactory.createArrayParser(ChargeItem_3707.class).parse(nr);
		data.remainingTime = nr.readInt64();
		data.chargeBonusList = ProtocolParserFactory.createArrayParser(ChargeBonus.class).parse(nr);
		data.payInfoList = ProtocolParserFactory.createArrayParser(ThirdPayInfo.class).parse(nr);
		data.couponNumRemark = nr.readString();
		// The flag is true only when readBool yields exactly 1.
		data.hasCoupon = nr.readBool() == 1;
		data.paySource = nr.readString();
	}
}
