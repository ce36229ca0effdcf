/*
 * Builds a Card from a header of title, more-text, a show-more flag, more-url and type, then reads
 * a list of items whose element parser is chosen by that type.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

import java.util.ArrayList;

public class Card_Parser implements ProtocolParser<ProtocolData.Card> {


	@Override
	public ProtocolData.Card parse(NetReader reader) {
		ProtocolData.Card card = ProtocolData.getInstance().new Card();
		parse(reader, card);
		return card;
	}

	@Override
	public void parse(NetReader reader, ProtocolData.Card card) {
		card.title = reader.readString();
		card.moreText = reader.readString();
		card.showMore = reader.readBool() == 1;
		card.moreUrl = reader.readString();
		card.type = reader.readInt();
		// items is always replaced with a fresh list, so a reused Card never keeps items from an
		// earlier parse.
		card.items = new ArrayList<>();
		// the item layout depends on the card type
		switch(card.type){
		// Type 1 reads CardBaseItem1 entries; any type other than 1 or 4 reads no item data and
		// leaves items empty.
		case 1:
			card.items.addAll(ProtocolParserFactory.createArrayParser(ProtocolData.CardBaseItem1.class).parse(reader));
			break;
		case 4:
			card.items.addAll(ProtocolParserFactory.createArrayParser(ProtocolData.CardBaseItem4.class).parse(reader));
			break;
		}
	}

}
