/*
 * Reads a CardBaseItem1 as two strings, an image and then a url, into an instance the caller
 * supplies; Card_Parser uses it for card items of type 1.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class CardBaseItem1_Parser implements ProtocolParser<ProtocolData.CardBaseItem1> {


	@Override
	public ProtocolData.CardBaseItem1 parse(NetReader reader) {
		return ProtocolData.getInstance().new CardBaseItem1();
	}

	@Override
	public void parse(NetReader reader, ProtocolData.CardBaseItem1 item) {
		item.img = reader.readString();
		item.url = reader.readString();
	}

}
