/*
 * Reads one rule entry, Content before Title. Responses 1030 and 10301 both use it for their Rules
 * lists.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_1030_Rule_Parser extends AbsProtocolParser<ProtocolData.Response_1030_Rule> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_1030_Rule t) {
		t.Content = reader.readString();
		t.Title = reader.readString();
	}
}
