/*
 * Fills a ProtocolData.CommentsReplyItem from twelve consecutive values.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class CommentsReplyItem_Parser extends AbsProtocolParser<ProtocolData.CommentsReplyItem> {

	@Override
	public void parse(NetReader reader, ProtocolData.CommentsReplyItem t) {
		t.userName = reader.readString();
		t.content = reader.readString();
		// score and the flags isClub, isUp, isCommentDetail and hasUpVote are plain ints, not
		// readBool results, so they keep whatever number was sent.
		t.score = reader.readInt();
		t.isClub = reader.readInt();
		t.isUp = reader.readInt();
		t.replyHref = reader.readString();
		t.maxRows = reader.readInt();
		t.isCommentDetail = reader.readInt();
		t.hasUpVote = reader.readInt();
		// commentID is the one 64-bit read in this record.
		t.commentID = reader.readInt64();
		t.imgType = reader.readInt();
		t.toName = reader.readString();
	}
}
