/*
 * Reads an AdvertiseUnit in wire order: four ints (position, type, close region, SDK type), then
 * the id string and a float ratio.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class AdvertiseUnit_Parser extends AbsProtocolParser<ProtocolData.AdvertiseUnit> {

	@Override
	public void parse(NetReader reader, ProtocolData.AdvertiseUnit t) {
		t.adPos = reader.readInt();
		t.adType = reader.readInt();
		t.closeRegion = reader.readInt();
		t.adsdkType = reader.readInt();
		t.gdsId = reader.readString();
		t.ratio = reader.readFloat();
	}
}
