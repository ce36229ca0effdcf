/*
 * Builds a PCommentEntity comment from a NetReader stream. The one-argument parse creates it
 * through ProtocolData and delegates to the filling overload. That overload reads id, author,
 * date, content, vote and flag fields, then a nested icon list and a frame url, in fixed order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PCommentEntity;
import com.tormelin.netprotocol.ProtocolData.SingleStringList;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PCommentEntity_Parser implements ProtocolParser<PCommentEntity> {

	@Override
	public PCommentEntity parse(NetReader reader) {
		PCommentEntity value = ProtocolData.getInstance().new PCommentEntity();
		parse(reader, value);
		return value;
	}

	@Override
	public void parse(NetReader reader, PCommentEntity value) {
		value.pCommentId = reader.readInt64();
		value.headImgUrl = reader.readString();
		value.nick = reader.readString();
		value.dateTimeStr = reader.readString();
		value.content = reader.readString();
		value.hasUpVote = reader.readInt();
		value.upCount = reader.readString();
		value.IsSecret = reader.readInt();
		value.IsVip=reader.readInt();
		// The icon list is parsed by the factory's array parser for SingleStringList, which
		// consumes its own part of the stream before headFrameUrl is read.
		value.IconList=ProtocolParserFactory.createArrayParser(SingleStringList.class).parse(reader);
		value.headFrameUrl = reader.readString();
	}

}
