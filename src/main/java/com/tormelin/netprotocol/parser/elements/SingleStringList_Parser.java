/*
 * Reads the single string of one list element, so an array parser for this type yields a list of
 * plain strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class SingleStringList_Parser extends AbsProtocolParser<ProtocolData.SingleStringList> {

	@Override
	public void parse(NetReader reader, ProtocolData.SingleStringList t) {
		t.str = reader.readString();
	}
}
