/*
 * Fills one shop goods record with eighteen fields in wire order; prices are ints, while sales
 * volume and both goods ids are strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ShopGoods_Parser extends AbsProtocolParser<ProtocolData.ShopGoods> {

	@Override
	public void parse(NetReader reader, ProtocolData.ShopGoods t) {
		t.goodsImgUrl = reader.readString();
		t.goodsName = reader.readString();
		t.labelImgUrl = reader.readString();
		// goodsPrice, goodsOriginalPrice and couponPrice are read as plain ints, with no scaling
		// or conversion here.
		t.goodsPrice = reader.readInt();
		t.platform = reader.readInt();
		t.salesVolume = reader.readString();
		t.salesVolumeRemark = reader.readString();
		t.goodsOriginalPrice = reader.readInt();
		t.couponPrice = reader.readInt();
		t.couponPriceRemark = reader.readString();
		t.goodsGift = reader.readString();
		t.shopName = reader.readString();
		t.shopTypeImg = reader.readString();
		t.shopTypeTip = reader.readString();
		// goodsId and newGoodsId are both strings read back to back, so swapping them would not
		// show up as a type error.
		t.goodsId = reader.readString();
		t.newGoodsId = reader.readString();
		t.recommendId = reader.readInt();
		t.promotionRate = reader.readInt();
	}
}
