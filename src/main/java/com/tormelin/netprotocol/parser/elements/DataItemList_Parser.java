/*
 * Fills a ProtocolData.DataItemList from a long run of strings, ints and 64-bit values with two
 * nested arrays embedded in the sequence. The reads are consecutive on one reader, so each
 * statement's position and read method define the field layout, and the nested arrays are parsed
 * in place by parsers from ProtocolParserFactory.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class DataItemList_Parser extends AbsProtocolParser<ProtocolData.DataItemList> {

	@Override
	public void parse(NetReader reader, ProtocolData.DataItemList t) {
		t.img = reader.readString();
		t.bookHref = reader.readString();
		t.userName = reader.readString();
		t.userNameHref = reader.readString();
		t.subTitle = reader.readString();
		t.commentTitle = reader.readString();
		t.content = reader.readString();
		t.statInfo = reader.readString();
		// score and the is/has flags that follow are plain ints rather than readBool results.
		t.score = reader.readInt();
		t.upCount = reader.readString();
		t.msgCount = reader.readString();
		t.rewardCoin = reader.readString();
		t.isClub = reader.readInt();
		t.isUp = reader.readInt();
		t.isParagraph = reader.readInt();
		t.replyHref = reader.readString();
		t.maxRows = reader.readInt();
		t.isCommentDetail = reader.readInt();
		t.hasUpVote = reader.readInt();
		// The replyList array of CommentsReplyItem sits mid-record, so every later field is read
		// only after that array has been consumed.
		t.replyList = ProtocolParserFactory.createArrayParser(ProtocolData.CommentsReplyItem.class).parse(reader);
		// commentID is a string here, while CommentsReplyItem_Parser reads its commentID with
		// readInt64.
		t.commentID = reader.readString();
		t.iD = reader.readString();
		t.imgType = reader.readInt();
		t.rightInfo = reader.readString();
		// supportList is read as a single string, not as an array.
		t.supportList = reader.readString();
		t.levelImgUrl = reader.readString();
		t.giftImgUrl = reader.readString();
		t.giftNum = reader.readInt();
		t.nType = reader.readInt();
		t.isVip = reader.readInt();
		t.chapterName = reader.readString();
		t.headFrameUrl = reader.readString();
		t.href = reader.readString();
		t.commentSource = reader.readInt();
		// toUser and replyCommentId are the only 64-bit reads in this record.
		t.toUser = reader.readInt64();
		t.replyCommentId = reader.readInt64();
		t.commentDetailSupports = ProtocolParserFactory.createArrayParser(ProtocolData.CommentDetailSupport.class).parse(reader);
	}
}
