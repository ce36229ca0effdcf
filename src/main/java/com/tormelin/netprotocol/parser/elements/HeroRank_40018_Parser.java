/*
 * Fills a ProtocolData.HeroRank_40018 from thirteen consecutive values mixing a 64-bit sum, ints,
 * a flag and strings.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class HeroRank_40018_Parser extends AbsProtocolParser<ProtocolData.HeroRank_40018> {

	@Override
	public void parse(NetReader reader, ProtocolData.HeroRank_40018 t) {
		// rewardSum uses readInt64, while worshipSum further down uses readInt.
		t.rewardSum = reader.readInt64();
		t.rightInfo = reader.readString();
		t.userNameHref = reader.readString();
		t.heroStar = reader.readInt();
		// ifWorship is true only for a readBool result of exactly 1.
		t.ifWorship = reader.readBool() == 1;
		t.iD = reader.readString();
		t.img = reader.readString();
		t.heroStarImg = reader.readString();
		t.statInfo = reader.readString();
		t.userAccount = reader.readString();
		t.heroLevelImg = reader.readString();
		t.worshipSum = reader.readInt();
		t.heroAreaType = reader.readInt();
	}
}
