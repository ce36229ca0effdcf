/*
 * Decodes response 33002 as a 64-bit configuration id, a rule string and a list of book entries,
 * read in that order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_33002_Parser extends ResponseParser<ProtocolData.Response_33002> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_33002 response) {
		response.cfgId = reader.readInt64();
		response.rule = reader.readString();
		// Each element follows the 33002 book layout of id, texts and receive values.
		response.books = ProtocolParserFactory.createArrayParser(ProtocolData.Response_33002_Book.class).parse(reader);
	}
}
