package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

/**
 * Reads a backgroundColor string, then a Pagination record and a ShopGoods list, for
 * Response_3607. Only the leading field separates it from Response_3606, which starts with an int.
 */
public class Response_3607_Parser extends ResponseParser<ProtocolData.Response_3607> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_3607 response) {
		response.backgroundColor = reader.readString();
		response.pageinfo = ProtocolParserFactory.createParser(BaseNdData.Pagination.class).parse(reader);
		response.shopGoodsItem = ProtocolParserFactory.createArrayParser(ProtocolData.ShopGoods.class).parse(reader);
	}
}
