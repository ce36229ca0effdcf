/*
 * Reads a category whose image list comes first in the stream, through an array parser for
 * VipCateImg, followed by subtitle, title and link strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class VipCate_Parser extends AbsProtocolParser<ProtocolData.VipCate> {

	@Override
	public void parse(NetReader reader, ProtocolData.VipCate t) {
		t.cateImg = ProtocolParserFactory.createArrayParser(ProtocolData.VipCateImg.class).parse(reader);
		t.subTitle = reader.readString();
		t.title = reader.readString();
		t.url = reader.readString();
	}
}
