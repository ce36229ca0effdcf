/*
 * Parses the insufficient-balance block of a 20002 response: charge amount and texts, foot links,
 * charge tabs, the newer shop screen and a trailing separator string. generateObject supplies the
 * empty instance through the ProtocolData singleton because the type is an inner class, and parse
 * then fills it in wire order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.Response_20002_AmountNotEnough;
import com.tormelin.netprotocol.ProtocolData.Response_20002_FootLink;
import com.tormelin.netprotocol.ProtocolData.Response_20002_NewShopScreen;
import com.tormelin.netprotocol.ProtocolData.Response_20002_Tab;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_20002_AmountNotEnough_Parser extends
		AbsProtocolParser<Response_20002_AmountNotEnough> {

	@Override
	public Response_20002_AmountNotEnough generateObject() {
		Response_20002_AmountNotEnough amountNotEnough = ProtocolData
				.getInstance().new Response_20002_AmountNotEnough();
		return amountNotEnough;
	}

	@Override
	public void parse(NetReader in, Response_20002_AmountNotEnough amountNotEnough) {
		amountNotEnough.fewLines = in.readString();
		// chargeMoney is the only int among the top-level fields and sits between the first string
		// and the foot-link list.
		amountNotEnough.chargeMoney = in.readInt();
		amountNotEnough.footLinks = ProtocolParserFactory.createArrayParser(Response_20002_FootLink.class).parse(in);
		amountNotEnough.chargeUrl = in.readString();
		amountNotEnough.chargeDesc = in.readString();
		
		// These three tip strings have the same names and order as those in the third-payment
		// block read for each tab.
		amountNotEnough.chargeTip = in.readString();
		amountNotEnough.charageMoneyTip = in.readString();
		amountNotEnough.chargeTip2 = in.readString();

		amountNotEnough.chargeMoreMoneyText = in.readString();
		amountNotEnough.chargeTabInfo = ProtocolParserFactory.createArrayParser(Response_20002_Tab.class).parse(in);
		// 新版商城接口数据
		amountNotEnough.newShopScreen = ProtocolParserFactory.createParser(Response_20002_NewShopScreen.class).parse(in);
		// The separator is read after the whole shop screen, so it must stay last.
		amountNotEnough.separator = in.readString();
	}
}
