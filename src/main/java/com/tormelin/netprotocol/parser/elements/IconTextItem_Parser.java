/*
 * Fills a ProtocolData.IconTextItem from three consecutive strings, iconUrl, text and then
 * blackModelIcon, in the order they appear on the reader.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class IconTextItem_Parser extends AbsProtocolParser<ProtocolData.IconTextItem> {

	@Override
	public void parse(NetReader reader, ProtocolData.IconTextItem t) {
		t.iconUrl = reader.readString();
		t.text = reader.readString();
		t.blackModelIcon = reader.readString();
	}
}
