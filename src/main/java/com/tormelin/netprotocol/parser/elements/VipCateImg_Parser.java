/*
 * Reads the single image address of a category image entry, the element type of VipCate's image
 * list.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class VipCateImg_Parser extends AbsProtocolParser<ProtocolData.VipCateImg> {

	@Override
	public void parse(NetReader reader, ProtocolData.VipCateImg t) {
		t.img = reader.readString();
	}
}
