/*
 * Wraps an element parser so that a single object is read only when a leading int is positive, and
 * null is returned otherwise; parsing into an existing object delegates directly with no presence
 * check.
 */
package com.tormelin.netprotocol.parser;

import com.tormelin.netprotocol.netreader.NetReader;

public class ProtocolSingleParser<K> implements ProtocolParser<K>{
	
	private ProtocolParser<K> protocolParser;
	
	public ProtocolSingleParser( ProtocolParser<K> aProtocolParser){
		protocolParser = aProtocolParser;
	}

	public K parse(NetReader reader) {
		K data = null;
		if (reader.readInt() > 0) {
			reader.recordBegin();
			data = (K) protocolParser.parse(reader);
			reader.recordEnd();
		}
		return data;
	}

	public void parse(NetReader reader, K data) {
		protocolParser.parse(reader, data);
	}

}
