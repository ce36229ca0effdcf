/*
 * Reads a gift's fields in wire order: id, name, two image sources, coin, discount, left count,
 * no-ticket flag, description, message and hot flag.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class BookGiftInfo_Parser extends AbsProtocolParser<ProtocolData.BookGiftInfo> {

	@Override
	public void parse(NetReader reader, ProtocolData.BookGiftInfo t) {
		t.id = reader.readInt();
		t.name = reader.readString();
		t.imgSrc = reader.readString();
		t.bigImgSrc = reader.readString();
		t.coin = reader.readInt();
		t.discount = reader.readInt();
		t.leftCount = reader.readInt();
		// Only a read value of 1 makes a flag true; 0 or any other value gives false. The same
		// holds for isHot.
		t.noTicket = reader.readBool() == 1;
		t.desc = reader.readString();
		t.msg = reader.readString();
		t.isHot = reader.readBool() == 1;
	}
}
