/*
 * Reads a shop goods section: a nested banner record, the section type, the recommend button name,
 * id and name, then the goods list through an array parser for ShopGoods elements.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class ShopGoodsModel_Parser extends AbsProtocolParser<ProtocolData.ShopGoodsModel> {

	@Override
	public void parse(NetReader reader, ProtocolData.ShopGoodsModel t) {
		// The banner comes first in the section, so it is parsed before any of the section's own
		// fields.
		t.bannerInfo = ProtocolParserFactory.createParser(ProtocolData.ShopBanner.class).parse(reader);
		t.modelType = reader.readInt();
		t.recommendBtnName = reader.readString();
		t.recommendId = reader.readInt();
		t.recommendName = reader.readString();
		t.shopGoodsItem = ProtocolParserFactory.createArrayParser(ProtocolData.ShopGoods.class).parse(reader);
	}
}
