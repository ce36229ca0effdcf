/*
 * Fills a Response_20023_Child with a string, an int and a string. Response_20023_Parser asks the
 * factory for a parser of this type to fill its item field.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_20023_Child_Parser extends AbsProtocolParser<ProtocolData.Response_20023_Child> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_20023_Child t) {
		t.message = reader.readString();
		t.needTips = reader.readInt();
		t.href = reader.readString();
	}
}
