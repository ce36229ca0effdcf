package com.tormelin.netprotocol.parser;

import com.tormelin.netprotocol.netreader.NetReader;

import java.util.ArrayList;

/**
 * Reads a list: an int count, then that many records, each between recordBegin and recordEnd. A
 * count of zero or less gives an empty list.
 */
public class ProtocolArrayParser<T> {

	private ProtocolParser<T> protocolParser;

	public ProtocolArrayParser(ProtocolParser<T> aProtocolParser) {
		protocolParser = aProtocolParser;
	}

	public ArrayList<T> parse(NetReader reader) {
		ArrayList<T> list = new ArrayList<T>();
		int count = reader.readInt();
		for (int i = 0; i < count; i++) {
			reader.recordBegin();
			list.add(protocolParser.parse(reader));
			reader.recordEnd();
		}
		return list;
	}
}
