/*
 * Reads the seven string fields of the 40076 answer, one after another, straight from the stream
 * into the response.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_40076_Parser extends ResponseParser<ProtocolData.Response_40076> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_40076 response) {
		// These reads follow the wire order; moving one line shifts every later string into the
		// wrong field without any error, since all seven share one type.
		response.bookName = reader.readString();
		response.authorName = reader.readString();
		response.coverUrl = reader.readString();
		response.path = reader.readString();
		response.smallAppId = reader.readString();
		response.description = reader.readString();
		response.qrCodeUrl = reader.readString();
	}
}
