/*
 * Builds a 1204 response from five sections read back to back from one reader: user info, card
 * info, then three lists. Each section is handed to a parser from ProtocolParserFactory, and each
 * consumes its bytes before the next starts, so the section order must match the wire.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.Response_1204;
import com.tormelin.netprotocol.ProtocolData.Response_1204_Banners;
import com.tormelin.netprotocol.ProtocolData.Response_1204_CardInfo;
import com.tormelin.netprotocol.ProtocolData.Response_1204_Navigation;
import com.tormelin.netprotocol.ProtocolData.Response_1204_UserInfo;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_1204_Parser extends ResponseParser<Response_1204> {

	@Override
	public void parseResponse(NetReader reader, Response_1204 response) {
		response.userInfo =ProtocolParserFactory.createParser(Response_1204_UserInfo.class).parse(reader);
		response.cardInfo = ProtocolParserFactory.createParser(Response_1204_CardInfo.class).parse(reader);
		// navigation and listNavigation have the same element type but are separate lists; the
		// first one on the wire goes to navigation.
		response.navigation =ProtocolParserFactory.createArrayParser(Response_1204_Navigation.class).parse(reader);
		response.banners = ProtocolParserFactory.createArrayParser(Response_1204_Banners.class).parse(reader);
		response.listNavigation =ProtocolParserFactory.createArrayParser(Response_1204_Navigation.class).parse(reader);
	}

}
