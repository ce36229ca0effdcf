/*
 * Parses one navigation entry of a 1204 response; the same parser serves both navigation lists of
 * that response.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.Response_1204_Navigation;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class Response_1204_Navigation_Parser implements ProtocolParser<Response_1204_Navigation>{

	@Override
	public Response_1204_Navigation parse(NetReader in) {
		Response_1204_Navigation item = new Response_1204_Navigation();
		parse(in, item);
		return item;
	}

	@Override
	public void parse(NetReader in, Response_1204_Navigation object) {
		object.imgUrl = in.readString();
		object.title = in.readString();
		// The red-dot flag is the only integer here and sits between two strings, so it must stay
		// in third position.
		object.isShowRed = in.readInt();
		object.ndAction = in.readString();
		object.imgUrlBlack = in.readString();
	}

}
