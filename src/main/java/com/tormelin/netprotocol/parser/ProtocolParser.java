package com.tormelin.netprotocol.parser;

import com.tormelin.netprotocol.netreader.NetReader;

/**
 * Reads one wire type. parse(reader) builds a new object and fills it; parse(reader, data) fills
 * the given one, reading the fields in the order the server writes them.
 */
public interface ProtocolParser<T> {

	T parse(NetReader reader);

	void parse(NetReader reader, T data);
}
