/*
 * Parses one banner record of a 1204 response as image, link and title strings, read in that fixed
 * order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.Response_1204_Banners;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class Response_1204_Banners_Parser implements ProtocolParser<Response_1204_Banners>{

	@Override
	public Response_1204_Banners parse(NetReader in) {
		Response_1204_Banners item = new Response_1204_Banners();
		// The one-argument parse creates a fresh item and fills it through the two-argument
		// overload, so both paths share one field order.
		parse(in, item);
		return item;
	}

	@Override
	public void parse(NetReader in, Response_1204_Banners object) {
		object.img = in.readString();
		object.url = in.readString();
		object.title = in.readString();
	}
}
