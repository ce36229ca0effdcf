/*
 * Reads Response_20024 as a string, three ints, a string and an int, then a list of
 * Response_20024_ChapterItem records. imgUrl comes first here, whereas Response_20023 starts with
 * ints, so the two layouts cannot share one read sequence.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_20024_Parser extends ResponseParser<ProtocolData.Response_20024> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_20024 response) {
		response.imgUrl = reader.readString();
		response.need = reader.readInt();
		response.money = reader.readInt();
		response.giftMoney = reader.readInt();
		response.linkUrl = reader.readString();
		response.downloadCount = reader.readInt();
		response.items = ProtocolParserFactory.createArrayParser(ProtocolData.Response_20024_ChapterItem.class).parse(reader);
	}
}
