/*
 * Fills a Response_3708 from a NetReader by running factory parsers in sequence: bonus entries,
 * rules, one single-object field and three further arrays. It then reads two strings. Each factory
 * call consumes its part of the stream before the next begins.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.ChargeBonus_3708;
import com.tormelin.netprotocol.ProtocolData.Response_1030_Rule;
import com.tormelin.netprotocol.ProtocolData.Response_3708;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_3708_Parser extends ResponseParser<Response_3708> {
	@Override
	public void parseResponse(NetReader nr, Response_3708 gd) {
		// chargeBonusList
		gd.chargeBonusList = ProtocolParserFactory.createArrayParser(ChargeBonus_3708.class).parse(nr);
		// rules
		gd.rules = ProtocolParserFactory.createArrayParser(Response_1030_Rule.class).parse(nr);
		// bonusCardInfo
		gd.bonusCardInfo = (Void)ProtocolParserFactory.createParser(Void.class).parse(nr);
		// raceInfo
		gd.raceInfo = ProtocolParserFactory.createArrayParser(Void.class).parse(nr);
		// bonusCardPowerInfo
		gd.bonusCardPowerInfo = ProtocolParserFactory.createArrayParser(Void.class).parse(nr);
		// payInfoList
		gd.payInfoList = ProtocolParserFactory.createArrayParser(Void.class).parse(nr);

		// These two strings come last and are read only after all six factory parses have consumed
		// their data, so adding or removing a parse above changes what lands here.
		gd.freeCoinsTip = nr.readString();
		gd.paySource = nr.readString();
	}
}
