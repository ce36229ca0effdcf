/*
 * Reads the single unit id string of one entry; Response_40046_Admob_Parser reads its unitIDItems
 * list through an array parser for this type.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class UnitIDItem_Parser extends AbsProtocolParser<ProtocolData.UnitIDItem> {

	@Override
	public void parse(NetReader reader, ProtocolData.UnitIDItem t) {
		t.unitID = reader.readString();
	}
}
