/*
 * Fills Response_12042 with one list of KeyValue records. The list comes from the factory's array
 * parser, which reads from the reader's current position; nothing else is read.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_12042_Parser extends ResponseParser<ProtocolData.Response_12042> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_12042 response) {
		response.datas = ProtocolParserFactory.createArrayParser(ProtocolData.KeyValue.class).parse(reader);
	}
}
