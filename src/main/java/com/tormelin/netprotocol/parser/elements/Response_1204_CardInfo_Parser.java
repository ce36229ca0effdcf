/*
 * Parses the card record of a 1204 response as seven consecutive strings; the expiry time also
 * arrives as a string, not a number.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.Response_1204_CardInfo;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class Response_1204_CardInfo_Parser implements ProtocolParser<Response_1204_CardInfo>{

	
	
	@Override
	public Response_1204_CardInfo parse(NetReader in) {
		Response_1204_CardInfo item = new Response_1204_CardInfo();
		parse(in, item);
		return item;
	}

	@Override
	public void parse(NetReader in, Response_1204_CardInfo object) {
		// Fields must be read in exactly this order, because swapping two string reads would
		// silently shift later values into the wrong fields.
		object.title = in.readString();
		object.subTitle = in.readString();
		object.btnName = in.readString();
		object.ndAction = in.readString();
		object.expireTime = in.readString();
		object.iconUrl = in.readString();
		object.blackIconUrl = in.readString();
	}

}
