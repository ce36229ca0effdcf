/*
 * Reads one foot link as a title string then a URL string; this parser only fills an object it is
 * given.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.Response_20002_FootLink;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_20002_FootLink_Parser extends AbsProtocolParser<Response_20002_FootLink> {

	@Override
	public void parse(NetReader in, Response_20002_FootLink item) {
		item.title = in.readString();
		item.linkUrl = in.readString();
	}
}
