/*
 * Reads one ShopBanner from a NetReader as int, string, int, string, string. parse(nr) makes a new
 * inner-class instance through the ProtocolData singleton and passes it to parse(nr, item), which
 * can also refill an existing one.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.ShopBanner;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class ShopBanner_Parser implements ProtocolParser<ShopBanner> {

	@Override
	public ShopBanner parse(NetReader nr) {
		ShopBanner item = ProtocolData.getInstance().new ShopBanner();
		parse(nr, item);
		return item;
	}

	@Override
	public void parse(NetReader nr, ShopBanner item) {
		item.recommendId = nr.readInt();
		item.name = nr.readString();
		item.linkType = nr.readInt();
		item.linkUrl = nr.readString();
		item.imgUrl = nr.readString();
	}

}
