/*
 * Fills a ProtocolData.Coupon with four int amounts and counts followed by start and end times
 * read as strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Coupon_Parser extends AbsProtocolParser<ProtocolData.Coupon> {

	@Override
	public void parse(NetReader reader, ProtocolData.Coupon t) {
		t.couponPrice = reader.readInt();
		t.couponMinAmount = reader.readInt();
		t.couponTotalQuantity = reader.readInt();
		t.couponRemainQuantity = reader.readInt();
		// The times stay as raw strings; nothing here parses or compares them.
		t.couponStartTime = reader.readString();
		t.couponEndTime = reader.readString();
	}
}
