/*
 * Parses one charge tab: an int type, light and dark icon URLs, then a nested third-payment block.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.Response_20002_Tab;
import com.tormelin.netprotocol.ProtocolData.Response_20002_ThirdPayment;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_20002_Tab_Parser extends AbsProtocolParser<Response_20002_Tab> {

	@Override
	public void parse(NetReader in, Response_20002_Tab tab) {
		tab.type = in.readInt();
		tab.iconUrl = in.readString();
		tab.iconBlackUrl = in.readString();
		
		// The nested block is read in place from the same reader, so its bytes come straight after
		// the dark icon URL.
		tab.thirdPaymentInfo = ProtocolParserFactory.createParser(Response_20002_ThirdPayment.class).parse(in);
	}
}
