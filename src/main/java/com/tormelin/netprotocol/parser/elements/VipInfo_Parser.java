/*
 * Reads one VipInfo from a NetReader as four strings in a fixed order. parse(nr) makes a new
 * inner-class instance from the ProtocolData singleton and passes it to parse(nr, item) to fill.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.VipInfo;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class VipInfo_Parser implements ProtocolParser<VipInfo> {
	@Override
	public VipInfo parse(NetReader nr) {
		VipInfo item = ProtocolData.getInstance().new VipInfo();
		parse(nr, item);
		return item;
	}

	@Override
	public void parse(NetReader nr, VipInfo item) {
		item.leftTitle = nr.readString();
		item.dateTimeStr = nr.readString();
		item.rightTitle = nr.readString();
		item.url = nr.readString();
	}
}
