/*
 * Reads a ShopGoods list first and then the Pagination record for Response_3615. This is the
 * reverse of Response_3606 and Response_3607, where pagination comes before the goods list.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3615_Parser extends ResponseParser<ProtocolData.Response_3615> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_3615 response) {
		response.defaultBasisGoodsItem = ProtocolParserFactory.createArrayParser(ProtocolData.ShopGoods.class).parse(reader);
		response.pageinfo = ProtocolParserFactory.createParser(BaseNdData.Pagination.class).parse(reader);
	}
}
