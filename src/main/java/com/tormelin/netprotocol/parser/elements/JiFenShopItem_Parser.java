/*
 * Builds a JiFenShopItem from a NetReader stream. The one-argument parse creates an instance
 * through ProtocolData and passes it to the two-argument parse, which can also refill an existing
 * object. Fields are read in one fixed, untagged order that matches the wire layout.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.JiFenShopItem;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class JiFenShopItem_Parser implements ProtocolParser<JiFenShopItem> {

	@Override
	public JiFenShopItem parse(NetReader reader) {
		JiFenShopItem value = ProtocolData.getInstance().new JiFenShopItem();
		parse(reader, value);
		return value;
	}

	@Override
	public void parse(NetReader reader, JiFenShopItem value) {
		value.id = reader.readInt();
		value.name = reader.readString();
		value.subTitle = reader.readString();
		value.imgUrl = reader.readString();
		value.needJiFen = reader.readInt();
		value.price = reader.readInt();
		value.description = reader.readString();
		// isHot is true only when the read value equals 1. Any other value gives false.
		value.isHot = reader.readBool()==1;
		value.itemType = reader.readInt();
		value.volume = reader.readInt();
		value.imgUrl1 = reader.readString();
		value.imgUrl2 = reader.readString();
		value.imgUrl3 = reader.readString();
		value.imgUrl4 = reader.readString();
		value.imgUrl5 = reader.readString();
		value.details = reader.readString();
	}

}
