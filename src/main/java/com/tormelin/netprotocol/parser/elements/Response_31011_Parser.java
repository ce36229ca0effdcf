/*
 * Reads Response_31011 as an md5 string, a Pagination record and a list of Response_31011_Item
 * records. The string comes before the pagination, so the pagination parser would start at the
 * wrong position if the string were not read first.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_31011_Parser extends ResponseParser<ProtocolData.Response_31011> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_31011 response) {
		response.md5 = reader.readString();
		response.pageInfo = ProtocolParserFactory.createParser(BaseNdData.Pagination.class).parse(reader);
		response.chapterList = ProtocolParserFactory.createArrayParser(ProtocolData.Response_31011_Item.class).parse(reader);
	}
}
