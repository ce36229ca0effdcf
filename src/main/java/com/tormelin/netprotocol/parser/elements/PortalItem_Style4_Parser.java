/*
 * Fills a ProtocolData.PortalItem_Style4 from thirty-one consecutive values, nearly all strings,
 * with ints interleaved at fixed positions. Every read advances the same reader, so inserting,
 * removing or retyping one statement changes which value each later field receives.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style4_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style4> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style4 t) {
		t.iD = reader.readString();
		t.title = reader.readString();
		// wordCount is an int, while upCount and msgCount further down are strings.
		t.wordCount = reader.readInt();
		t.updateInfo = reader.readString();
		t.anchor = reader.readString();
		t.subTitle = reader.readString();
		t.author = reader.readString();
		t.href = reader.readString();
		t.img = reader.readString();
		t.introduce = reader.readString();
		t.upCount = reader.readString();
		t.msgCount = reader.readString();
		t.cName = reader.readString();
		t.backGroundHref = reader.readString();
		// isRecommend and isSearch are plain ints, not readBool flags.
		t.isRecommend = reader.readInt();
		t.isSearch = reader.readInt();
		t.maskImg = reader.readString();
		t.showType = reader.readInt();
		t.subTitleIcon = reader.readString();
		t.imgType = reader.readInt();
		t.rewardCoin = reader.readString();
		t.rightInfo = reader.readString();
		t.rightIcon = reader.readString();
		t.rightAction = reader.readString();
		t.rightImg = reader.readString();
		t.rightModel = reader.readInt();
		t.rightImgText = reader.readString();
		t.bookType = reader.readInt();
		// star is read as a string, not a number.
		t.star = reader.readString();
		t.statInfo = reader.readString();
		t.chapterID = reader.readString();
	}
}
