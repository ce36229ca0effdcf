/*
 * Fills one exchangeable shop goods record with twenty-five fields in wire order: id and type,
 * image, name, float prices, stock and time strings, a flag, counts, texts, five image addresses
 * and a version range.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ShopGoodsExchange_Parser extends AbsProtocolParser<ProtocolData.ShopGoodsExchange> {

	@Override
	public void parse(NetReader reader, ProtocolData.ShopGoodsExchange t) {
		t.id = reader.readInt();
		t.itemType = reader.readInt();
		t.imgUrl = reader.readString();
		t.name = reader.readString();
		// Prices are read with readFloat, unlike the int prices in ShopGoods_Parser, so a change
		// of price type on the wire needs a matching change here.
		t.price = reader.readFloat();
		t.originalPrice = reader.readFloat();
		t.priceStatement = reader.readString();
		t.inventoryCount = reader.readInt();
		t.startTime = reader.readString();
		t.endTime = reader.readString();
		t.isHot = reader.readBool() == 1;
		t.volume = reader.readInt();
		t.totalCount = reader.readInt();
		t.subTitle = reader.readString();
		t.description = reader.readString();
		t.details = reader.readString();
		t.outWebUrl = reader.readString();
		t.importantStatement = reader.readString();
		// The five extra image addresses are read one by one into fixed fields, not as a list.
		t.imgUrl1 = reader.readString();
		t.imgUrl2 = reader.readString();
		t.imgUrl3 = reader.readString();
		t.imgUrl4 = reader.readString();
		t.imgUrl5 = reader.readString();
		// minVer and maxVer are stored as ints and are not checked against each other here.
		t.minVer = reader.readInt();
		t.maxVer = reader.readInt();
	}
}
