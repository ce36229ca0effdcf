/*
 * Parses the user-info section of a 1204 response: profile strings, level and coin counts, weekly
 * reading time and two binding flags.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.Response_1204_UserInfo;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class Response_1204_UserInfo_Parser implements ProtocolParser<Response_1204_UserInfo>{

	@Override
	public Response_1204_UserInfo parse(NetReader in) {

		Response_1204_UserInfo item = new Response_1204_UserInfo();
		parse(in, item);
		
		return item;
	}

	@Override
	public void parse(NetReader in, Response_1204_UserInfo object) {
		object.headImg = in.readString();
		object.headFrameUrl = in.readString();
		object.nick = in.readString();
		object.vipLv = in.readInt();
		object.expImg = in.readString();
		// Weekly reading time is read as a 64-bit value, unlike the 32-bit counts around it.
		object.weekReadTime = in.readInt64();
		object.coinsNum = in.readInt();
		object.freeCoinsNum = in.readInt();
		object.tip = in.readString();
		// Only a raw value of 1 counts as true; any other value, such as 2, gives false.
		object.isShowEmailBound = in.readBool() == 1;
		object.isShowPhoneBound = in.readBool() == 1;
	}

}
