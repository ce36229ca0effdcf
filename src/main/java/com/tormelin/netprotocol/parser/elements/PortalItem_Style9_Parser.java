/*
 * Reads a Style9 portal item, the parent of PortalItem_Style9_Child. It is a long run of scalar
 * fields interleaved with two nested lists: childList of child entries and controlList of Style7
 * records. Each Style7 record carries its own PortalForm, so parsing one Style9 item can descend
 * into whole sub-forms before the last two ints are read.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style9_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style9> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style9 t) {
		t.iD = reader.readString();
		t.score = reader.readInt();
		t.rightInfo = reader.readString();
		t.nType = reader.readInt();
		t.rewardCoin = reader.readString();
		t.img = reader.readString();
		t.imgType = reader.readInt();
		t.subTitle = reader.readString();
		t.statInfo = reader.readString();
		t.commentID = reader.readString();
		t.commentTitle = reader.readString();
		t.content = reader.readString();
		t.userName = reader.readString();
		t.userNameHref = reader.readString();
		t.toName = reader.readString();
		t.upCount = reader.readString();
		t.msgCount = reader.readString();
		t.headFrameUrl = reader.readString();
		t.isUp = reader.readInt();
		t.href = reader.readString();
		t.replyHref = reader.readString();
		// The child list sits in the middle of the record, after replyHref and before maxRows.
		// Every field after it relies on the array parser stopping exactly at the end of the
		// children.
		t.childList = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style9_Child.class).parse(reader);
		t.maxRows = reader.readInt();
		t.giftImgUrl = reader.readString();
		t.giftNum = reader.readInt();
		t.levelImgUrl = reader.readString();
		t.chapterName = reader.readString();
		t.supportList = reader.readString();
		t.isVip = reader.readInt();
		t.bookHref = reader.readString();
		t.hasUpVote = reader.readInt();
		// controlList reuses the Style7 parser, so each entry brings its nested PortalForm along
		// before isCommentDetail is read.
		t.controlList = ProtocolParserFactory.createArrayParser(ProtocolData.PortalItem_Style7.class).parse(reader);
		t.isCommentDetail = reader.readInt();
		t.isClub = reader.readInt();
	}
}
