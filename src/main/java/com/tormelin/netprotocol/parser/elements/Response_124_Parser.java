/*
 * Reads a Pagination record and then a list of BookComment_Book records, both through factory
 * parsers that share this reader. The pagination block must come first, because each parser starts
 * where the previous one stopped.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_124_Parser extends ResponseParser<ProtocolData.Response_124> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_124 response) {
		response.pageInfo = ProtocolParserFactory.createParser(BaseNdData.Pagination.class).parse(reader);
		response.myComent = ProtocolParserFactory.createArrayParser(ProtocolData.BookComment_Book.class).parse(reader);
	}
}
