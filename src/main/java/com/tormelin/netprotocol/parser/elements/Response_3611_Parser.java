/*
 * Reads Response_3611 as scalars only: an int, a string, two floats, six strings and a flag.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_3611_Parser extends ResponseParser<ProtocolData.Response_3611> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_3611 response) {
		response.itemType = reader.readInt();
		response.name = reader.readString();
		// price and originalPrice are the only readFloat calls in these parsers.
		response.price = reader.readFloat();
		response.originalPrice = reader.readFloat();
		response.priceStatement = reader.readString();
		response.importantStatement = reader.readString();
		response.details = reader.readString();
		response.outWebUrl = reader.readString();
		response.endTime = reader.readString();
		response.exchangeRate = reader.readString();
		// canExchange is true only when readBool returns exactly 1.
		response.canExchange = reader.readBool() == 1;
	}
}
