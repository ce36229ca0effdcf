/*
 * Reads a category block: a more-text, its link and a title, then the list of categories through
 * an array parser for VipCate, which in turn reads each category's own image list.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class VipCateForm_Parser extends AbsProtocolParser<ProtocolData.VipCateForm> {

	@Override
	public void parse(NetReader reader, ProtocolData.VipCateForm t) {
		t.moreText = reader.readString();
		t.moreUrl = reader.readString();
		t.title = reader.readString();
		t.vipCates = ProtocolParserFactory.createArrayParser(ProtocolData.VipCate.class).parse(reader);
	}
}
