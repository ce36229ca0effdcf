/*
 * Reads one reading-background entry for response 90080: a config string, three ints (id, isUse,
 * mode), then background and thumbnail image strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response90080ReadBackgroundDto_Parser extends AbsProtocolParser<ProtocolData.Response90080ReadBackgroundDto> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response90080ReadBackgroundDto t) {
		t.core12Config = reader.readString();
		// The three ints come together between the two string groups. isUse is kept as a raw int
		// and is not compared to 1, unlike the boolean fields elsewhere.
		t.id = reader.readInt();
		t.isUse = reader.readInt();
		t.mode = reader.readInt();
		t.readBackImg = reader.readString();
		t.thumbnailImg = reader.readString();
	}
}
