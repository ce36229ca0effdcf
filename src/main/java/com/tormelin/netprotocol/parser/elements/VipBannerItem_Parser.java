/*
 * Reads one banner as an image address followed by its link address.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class VipBannerItem_Parser extends AbsProtocolParser<ProtocolData.VipBannerItem> {

	@Override
	public void parse(NetReader reader, ProtocolData.VipBannerItem t) {
		t.imgUrl = reader.readString();
		t.url = reader.readString();
	}
}
