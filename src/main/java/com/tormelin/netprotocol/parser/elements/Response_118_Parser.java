/*
 * Fills a Response_118 from the reader in a fixed order: three strings, two 64-bit integers, then
 * two more strings. Each read continues where the previous one stopped.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_118_Parser extends ResponseParser<ProtocolData.Response_118> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_118 response) {
		response.CoverUrl = reader.readString();
		response.BookName = reader.readString();
		response.AuthorName = reader.readString();
		// ChapterId and ChapterIndex use readInt64, not readInt. A shorter read here would
		// misalign ChapterName and Url after it.
		response.ChapterId = reader.readInt64();
		response.ChapterIndex = reader.readInt64();
		response.ChapterName = reader.readString();
		response.Url = reader.readString();
	}
}
