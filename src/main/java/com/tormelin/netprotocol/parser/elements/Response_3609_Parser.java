package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

/**
 * Reads Response_3609 as a 64-bit rebateBalance, two ints, a string and a flag, then two lists,
 * and finally a Pagination record.
 */
public class Response_3609_Parser extends ResponseParser<ProtocolData.Response_3609> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_3609 response) {
		// rebateBalance uses readInt64, while the two amounts after it use readInt. Changing
		// either width would shift goGetCashUrl and everything after it.
		response.rebateBalance = reader.readInt64();
		response.entryAmount = reader.readInt();
		response.pendingEntryAmount = reader.readInt();
		response.goGetCashUrl = reader.readString();
		response.isShowCash = reader.readBool() == 1;
		response.orderInfos = ProtocolParserFactory.createArrayParser(ProtocolData.OrderInfo.class).parse(reader);
		response.shopRebateTipContents = ProtocolParserFactory.createArrayParser(ProtocolData.ShopRebateTipContents.class).parse(reader);
		// Pagination is the last read here, unlike the 3606 to 3612 parsers, where it comes before
		// the item list.
		response.pageinfo = ProtocolParserFactory.createParser(BaseNdData.Pagination.class).parse(reader);
	}
}
