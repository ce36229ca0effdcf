/*
 * Fills a ProtocolData.ErrorType with a 64-bit id read by readInt64, followed by the errorTypeName
 * string.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ErrorType_Parser extends AbsProtocolParser<ProtocolData.ErrorType> {

	@Override
	public void parse(NetReader reader, ProtocolData.ErrorType t) {
		t.id = reader.readInt64();
		t.errorTypeName = reader.readString();
	}
}
