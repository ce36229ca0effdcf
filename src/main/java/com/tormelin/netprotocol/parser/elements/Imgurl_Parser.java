/*
 * Fills a ProtocolData.Imgurl by reading a single string into imgUrlPath; there are no other
 * fields.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Imgurl_Parser extends AbsProtocolParser<ProtocolData.Imgurl> {

	@Override
	public void parse(NetReader reader, ProtocolData.Imgurl t) {
		t.imgUrlPath = reader.readString();
	}
}
