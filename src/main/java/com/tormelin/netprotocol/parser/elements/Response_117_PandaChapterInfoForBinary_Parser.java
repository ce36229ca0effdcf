/*
 * Reads one chapter entry for response 117: a coin string, then a 64-bit size, then name, action,
 * URL, license, original coin, index and id strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_117_PandaChapterInfoForBinary_Parser extends AbsProtocolParser<ProtocolData.Response_117_PandaChapterInfoForBinary> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_117_PandaChapterInfoForBinary t) {
		t.Coin = reader.readString();
		// Size is the only field that is not a string and is read as 64-bit. Index and Id that
		// follow it stay strings.
		t.Size = reader.readInt64();
		t.Name = reader.readString();
		t.ReadNdaction = reader.readString();
		t.Url = reader.readString();
		t.License = reader.readString();
		t.Coin_Original = reader.readString();
		t.Index = reader.readString();
		t.Id = reader.readString();
	}
}
