/*
 * Reads three ints and two strings for Response_20022, then a list of ChapterItem records. The
 * list is read last, so a field added after it in the stream would have to be read after the array
 * parser returns.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_20022_Parser extends ResponseParser<ProtocolData.Response_20022> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_20022 response) {
		response.GiftMoney = reader.readInt();
		response.Need = reader.readInt();
		response.Money = reader.readInt();
		response.imgUrl = reader.readString();
		response.linkUrl = reader.readString();
		response.chapters = ProtocolParserFactory.createArrayParser(ProtocolData.ChapterItem.class).parse(reader);
	}
}
