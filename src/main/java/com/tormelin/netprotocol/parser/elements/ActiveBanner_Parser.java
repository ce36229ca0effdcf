/*
 * Fills an ActiveBanner: first the double banners as a counted list of ShopBanner records, then
 * one single banner, read in exactly this wire order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class ActiveBanner_Parser extends AbsProtocolParser<ProtocolData.ActiveBanner> {

	@Override
	public void parse(NetReader reader, ProtocolData.ActiveBanner t) {
		t.activeDoubleBanner = ProtocolParserFactory.createArrayParser(ProtocolData.ShopBanner.class).parse(reader);
		t.activeSingleBanner = ProtocolParserFactory.createParser(ProtocolData.ShopBanner.class).parse(reader);
	}
}
