/*
 * Reads one Response_6011_Item from a NetReader: three strings, a flag and an int. parse(nr)
 * builds an inner-class instance from the ProtocolData singleton and delegates to parse(nr, item).
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.Response_6011_Item;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class Response_6011_Item_Parser implements ProtocolParser<Response_6011_Item> {
	
	@Override
	public Response_6011_Item parse(NetReader nr) {
		Response_6011_Item item = ProtocolData.getInstance().new Response_6011_Item();
		parse(nr, item);
		return item;
	}

	@Override
	public void parse(NetReader nr, Response_6011_Item item) {
		item.deviceName = nr.readString();
		item.lastLoginTime = nr.readString();
		item.deviceGuid = nr.readString();
		// Only a readBool result of exactly 1 sets isBlock; any other value leaves it false.
		item.isBlock = nr.readBool() == 1 ? true : false;
		item.mt = nr.readInt();
	}
	
}
