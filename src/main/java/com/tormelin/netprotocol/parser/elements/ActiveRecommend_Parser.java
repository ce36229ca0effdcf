/*
 * Fills an ActiveRecommend in wire order: tip, name and int id, then the goods as a counted list,
 * then the subtitle.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class ActiveRecommend_Parser extends AbsProtocolParser<ProtocolData.ActiveRecommend> {

	@Override
	public void parse(NetReader reader, ProtocolData.ActiveRecommend t) {
		t.activityTip = reader.readString();
		t.name = reader.readString();
		t.recommendId = reader.readInt();
		// The goods list sits between the id and the subtitle, so subTitle is read only after
		// every goods record has been consumed.
		t.shopGoodsItem = ProtocolParserFactory.createArrayParser(ProtocolData.ShopGoods.class).parse(reader);
		t.subTitle = reader.readString();
	}
}
