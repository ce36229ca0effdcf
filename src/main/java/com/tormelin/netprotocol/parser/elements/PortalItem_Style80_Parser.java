/*
 * Builds a PortalItem_Style80 from a NetReader stream: four strings for id, title, image and link,
 * then a nested list of ad units. A fresh instance from ProtocolData is passed to the filling
 * overload.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.AdvertiseUnit;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style80;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style80_Parser implements ProtocolParser<PortalItem_Style80> {

	@Override
	public PortalItem_Style80 parse(NetReader reader) {
		PortalItem_Style80 value = ProtocolData.getInstance().new PortalItem_Style80();
		parse(reader, value);
		return value;
	}

	@Override
	public void parse(NetReader reader, PortalItem_Style80 value) {
		value.id = reader.readString();
		value.title = reader.readString();
		value.img = reader.readString();
		value.href = reader.readString(); 
		// The ad list comes from the factory's AdvertiseUnit array parser and is read last, after
		// the four strings.
		value.adInfos = ProtocolParserFactory.createArrayParser(AdvertiseUnit.class).parse(reader);
	}

}
