/*
 * Parses response 111: a list of rank entries, four link and count strings, a list of jump icons,
 * then an update-remind int.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_111_Parser extends ResponseParser<ProtocolData.Response_111> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_111 response) {
		response.RwardRankInfo = ProtocolParserFactory.createArrayParser(ProtocolData.Response_111_RwardRankInfo.class).parse(reader);
		response.RewardRankLink = reader.readString();
		response.ShareLink = reader.readString();
		response.CommentNum = reader.readString();
		response.CommentLink = reader.readString();
		response.jumpIcons = ProtocolParserFactory.createArrayParser(ProtocolData.Response_111_JumpIcon.class).parse(reader);
		// HasUpdateRemind is kept as a raw int rather than compared to 1 like the boolean fields
		// in other responses.
		response.HasUpdateRemind = reader.readInt();
	}
}
