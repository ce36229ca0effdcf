/*
 * Fills a ProtocolData.KeyValue with two consecutive strings, the key read first and the value
 * second.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class KeyValue_Parser extends AbsProtocolParser<ProtocolData.KeyValue> {

	@Override
	public void parse(NetReader reader, ProtocolData.KeyValue t) {
		t.key = reader.readString();
		t.value = reader.readString();
	}
}
