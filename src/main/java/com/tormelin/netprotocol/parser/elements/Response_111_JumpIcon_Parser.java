/*
 * Reads one jump icon of response 111 as two strings, icon then link. It has the same shape as the
 * Style63 sub-item but is its own type.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_111_JumpIcon_Parser extends AbsProtocolParser<ProtocolData.Response_111_JumpIcon> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_111_JumpIcon t) {
		t.icon = reader.readString();
		t.link = reader.readString();
	}
}
