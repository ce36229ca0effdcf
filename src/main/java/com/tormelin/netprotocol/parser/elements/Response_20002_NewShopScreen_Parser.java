/*
 * Fills the newer shop screen section with three lists (charge items, charge bonuses and
 * third-party payment info), each read by its own array parser from ProtocolParserFactory, then
 * the pay source string.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.ChargeBonus;
import com.tormelin.netprotocol.ProtocolData.ChargeItem_3707;
import com.tormelin.netprotocol.ProtocolData.Response_20002_NewShopScreen;
import com.tormelin.netprotocol.ProtocolData.ThirdPayInfo;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_20002_NewShopScreen_Parser extends AbsProtocolParser<Response_20002_NewShopScreen> {

	@Override
	public void parse(NetReader in, Response_20002_NewShopScreen object) {
		object.items = ProtocolParserFactory.createArrayParser(ChargeItem_3707.class).parse(in);
		object.chargeBonusList = ProtocolParserFactory.createArrayParser(ChargeBonus.class).parse(in);
		object.payInfoList = ProtocolParserFactory.createArrayParser(ThirdPayInfo.class).parse(in);
		// paySource comes after all three lists, so it is reached only once each list has consumed
		// its bytes.
		object.paySource = in.readString();
	}
}
