/*
 * Fills a CardBaseItem4 from the reader with a 64-bit book id followed by four strings for cover,
 * name, author and introduction; Card_Parser reads a list of these for cards of type 4.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class CardBaseItem4_Parser implements ProtocolParser<ProtocolData.CardBaseItem4> {


	@Override
	public ProtocolData.CardBaseItem4 parse(NetReader reader) {
		return ProtocolData.getInstance().new CardBaseItem4();
	}

	@Override
	public void parse(NetReader reader, ProtocolData.CardBaseItem4 item) {
		item.bookId = reader.readInt64();
		item.cover = reader.readString();
		item.name = reader.readString();
		item.author = reader.readString();
		item.introduction = reader.readString();
	}

}
