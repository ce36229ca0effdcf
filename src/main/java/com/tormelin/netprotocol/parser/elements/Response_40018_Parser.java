/*
 * Reads Response_40018 as two lists (BookGiftInfo and HeroRank_40018), four ints, a string and a
 * third list of RewardNoticeItem records.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_40018_Parser extends ResponseParser<ProtocolData.Response_40018> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_40018 response) {
		response.gifts = ProtocolParserFactory.createArrayParser(ProtocolData.BookGiftInfo.class).parse(reader);
		response.heroRanks = ProtocolParserFactory.createArrayParser(ProtocolData.HeroRank_40018.class).parse(reader);
		// myRank, worshipToday, sendGiftBase and coin are four consecutive ints with nothing
		// between them, so swapping two of them would still parse without error but give wrong
		// values.
		response.myRank = reader.readInt();
		response.worshipToday = reader.readInt();
		response.sendGiftBase = reader.readInt();
		response.coin = reader.readInt();
		response.noticeWord = reader.readString();
		response.rewardNoticeItems = ProtocolParserFactory.createArrayParser(ProtocolData.RewardNoticeItem.class).parse(reader);
	}
}
