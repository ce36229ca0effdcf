/*
 * Reads upgrade data: the svip day count, end time and web address, then the vip day count and end
 * time, and a month count last; days and months are ints, times are strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class VipUpSvip_Parser extends AbsProtocolParser<ProtocolData.VipUpSvip> {

	@Override
	public void parse(NetReader reader, ProtocolData.VipUpSvip t) {
		t.svipEndDay = reader.readInt();
		t.svipEndTime = reader.readString();
		t.svipWebUrl = reader.readString();
		t.vipEndDay = reader.readInt();
		t.vipEndTime = reader.readString();
		t.vipUpMonth = reader.readInt();
	}
}
