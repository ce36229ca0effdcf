package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

/**
 * Reads Response_3608 in the alphabetical order of its field names: a string, a ShopBanner list, a
 * flag, an int, a Pagination record, two strings and a ShopGoods list.
 */
public class Response_3608_Parser extends ResponseParser<ProtocolData.Response_3608> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_3608 response) {
		response.backgroundColor = reader.readString();
		response.banners = ProtocolParserFactory.createArrayParser(ProtocolData.ShopBanner.class).parse(reader);
		// isZeroBuy is true only for a readBool result of exactly 1.
		response.isZeroBuy = reader.readBool() == 1;
		response.modelType = reader.readInt();
		// Pagination sits in the middle here rather than first, so the recommendation strings come
		// between it and the goods list.
		response.pageinfo = ProtocolParserFactory.createParser(BaseNdData.Pagination.class).parse(reader);
		response.recommendBtnName = reader.readString();
		response.recommendName = reader.readString();
		response.shopGoodsItem = ProtocolParserFactory.createArrayParser(ProtocolData.ShopGoods.class).parse(reader);
	}
}
