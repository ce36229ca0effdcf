/*
 * Reads a Style8 portal item as a long run of strings and ints in fixed order, with two nested
 * records: a VipLabelInfo after titleMessage and a BonusCardLabelInfo at the very end. Each read
 * starts where the previous one stopped, so one added or missing read shifts every later field.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style8_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style8> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style8 t) {
		t.iD = reader.readString();
		t.img = reader.readString();
		t.title = reader.readString();
		t.star = reader.readString();
		t.bookOtherInfo = reader.readString();
		t.titleMessage = reader.readString();
		// This nested record sits between titleMessage and maskImg. Its parser consumes its own
		// fields in place, so maskImg starts exactly where that parser stops.
		t.vipInfo = ProtocolParserFactory.createParser(ProtocolData.VipLabelInfo.class).parse(reader);
		t.maskImg = reader.readString();
		t.eggNum = reader.readString();
		t.flowerNum = reader.readString();
		t.collectNum = reader.readString();
		t.readNum = reader.readString();
		t.priceIcon = reader.readString();
		// Three int flags follow the four count strings. They are ints on the wire, while eggNum,
		// flowerNum, collectNum and readNum above are read as strings, so the two groups cannot
		// swap read calls.
		t.hasCollect = reader.readInt();
		t.hasFlower = reader.readInt();
		t.hasEgg = reader.readInt();
		t.collectAction = reader.readString();
		t.flowerAction = reader.readString();
		t.shareBookUrl = reader.readString();
		t.resType = reader.readString();
		t.resID = reader.readString();
		t.oldPandaResType = reader.readString();
		// The second nested record closes the item, after the resource type and id strings.
		t.bonusCardLabelInfo = ProtocolParserFactory.createParser(ProtocolData.BonusCardLabelInfo.class).parse(reader);
	}
}
