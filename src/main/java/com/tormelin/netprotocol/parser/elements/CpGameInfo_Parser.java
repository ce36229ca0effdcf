/*
 * Fills a ProtocolData.CpGameInfo with a 64-bit gameId followed by three strings: key, channel and
 * packageId.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class CpGameInfo_Parser extends AbsProtocolParser<ProtocolData.CpGameInfo> {

	@Override
	public void parse(NetReader reader, ProtocolData.CpGameInfo t) {
		t.gameId = reader.readInt64();
		t.key = reader.readString();
		// channel is a string here, unlike the int channel read by CategoryInfo_Parser.
		t.channel = reader.readString();
		t.packageId = reader.readString();
	}
}
