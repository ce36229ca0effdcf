/*
 * Reads the one string field rM of an AnwserClass; nothing else is taken from its record.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class AnwserClass_Parser extends AbsProtocolParser<ProtocolData.AnwserClass> {

	@Override
	public void parse(NetReader reader, ProtocolData.AnwserClass t) {
		t.rM = reader.readString();
	}
}
