/*
 * Reads a user's header info: head image and frame addresses, nickname, expiry text, subtitle,
 * button title, a flag for showing the VIP button, and that button's ndaction.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class UserInfo1_Parser extends AbsProtocolParser<ProtocolData.UserInfo1> {

	@Override
	public void parse(NetReader reader, ProtocolData.UserInfo1 t) {
		t.headImg = reader.readString();
		t.headFrameUrl = reader.readString();
		t.nick = reader.readString();
		t.expireTimeStr = reader.readString();
		t.subTitle = reader.readString();
		t.btnTitle = reader.readString();
		// True only when readBool gives exactly 1.
		t.isShowVipBtn = reader.readBool() == 1;
		t.showVipNdaction = reader.readString();
	}
}
