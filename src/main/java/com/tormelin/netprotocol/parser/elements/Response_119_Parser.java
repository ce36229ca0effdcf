/*
 * Reads a Response_119 as a flat run of ints and strings. Each read advances the shared reader, so
 * the order below must match the stream exactly or every later field shifts.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_119_Parser extends ResponseParser<ProtocolData.Response_119> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_119 response) {
		// The two ints come before any string. NewCommentCount is the only other int, and it sits
		// between the last two strings.
		response.HasUpdateRemind = reader.readInt();
		response.displayType = reader.readInt();
		response.CoverUrl = reader.readString();
		response.BookName = reader.readString();
		response.AuthorName = reader.readString();
		response.CommentNdaction = reader.readString();
		response.NewCommentCount = reader.readInt();
		response.BookDetailNdaction = reader.readString();
	}
}
