package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

/**
 * For records the client keeps no data of: each is passed over (the wrapping parser's recordEnd
 * skips its bytes) and stands as null.
 */
public class Void_Parser implements ProtocolParser<Void> {

	@Override
	public Void parse(NetReader reader) {
		return null;
	}

	@Override
	public void parse(NetReader reader, Void data) {
	}
}
