/*
 * Parses the third-party payment details of a charge tab: charge link and description, three tip
 * strings, then a foot-link list.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.Response_20002_FootLink;
import com.tormelin.netprotocol.ProtocolData.Response_20002_ThirdPayment;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_20002_ThirdPayment_Parser extends AbsProtocolParser<Response_20002_ThirdPayment> {

	@Override
	public void parse(NetReader in, Response_20002_ThirdPayment item) {
		item.chargeUrl = in.readString();
		item.chargeDesc = in.readString();
		
		item.chargeTip = in.readString();
		item.charageMoneyTip = in.readString();
		item.chargeTip2 = in.readString();
		// The foot-link list is read last, after the five strings, using the same foot-link parser
		// as the other 20002 blocks.
		item.footLinks = ProtocolParserFactory.createArrayParser(Response_20002_FootLink.class).parse(in);
	}
}
