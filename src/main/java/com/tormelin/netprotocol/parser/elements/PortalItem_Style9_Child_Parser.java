/*
 * Reads one child entry of a Style9 item as a flat sequence of strings and ints with no nested
 * records. It is filled once per entry of Style9's childList.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style9_Child_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style9_Child> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style9_Child t) {
		t.iD = reader.readString();
		t.score = reader.readInt();
		// Here msgCount comes right after score, whereas Style9_Parser reads it after upCount. The
		// two parsers share field names but not an order, so neither can reuse the other's read
		// sequence.
		t.msgCount = reader.readString();
		t.rightInfo = reader.readString();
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
		t.isUp = reader.readInt();
		t.href = reader.readString();
		t.replyHref = reader.readString();
		// maxRows is an int between replyHref and bookHref. After it, only bookHref is a string;
		// the last three reads are ints.
		t.maxRows = reader.readInt();
		t.bookHref = reader.readString();
		t.hasUpVote = reader.readInt();
		t.isCommentDetail = reader.readInt();
		t.isClub = reader.readInt();
	}
}
