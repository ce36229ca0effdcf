/*
 * Fills a Response_20002_Admob through parse rather than parseResponse. It reads six scalar fields
 * (four strings, an int, a string), then two lists built by factory array parsers. All reads share
 * one reader position, so the order matters.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_20002_Admob_Parser extends AbsProtocolParser<ProtocolData.Response_20002_Admob> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_20002_Admob t) {
		t.adUnitID = reader.readString();
		t.adImgUrl = reader.readString();
		t.title = reader.readString();
		t.desc = reader.readString();
		t.quantity = reader.readInt();
		t.limitDesc = reader.readString();
		// The two lists are read back to back after limitDesc, with the UnitIDItem entries before
		// the AdvertiseUnit entries.
		t.unitIDItems = ProtocolParserFactory.createArrayParser(ProtocolData.UnitIDItem.class).parse(reader);
		t.advertises = ProtocolParserFactory.createArrayParser(ProtocolData.AdvertiseUnit.class).parse(reader);
	}
}
