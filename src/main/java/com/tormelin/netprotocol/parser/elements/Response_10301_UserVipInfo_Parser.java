/*
 * Reads the user VIP block of response 10301: head frame and head image strings, a VIP-or-SVIP
 * flag, then nick, remark, two end dates and a link. The fields are read in alphabetical order of
 * their names.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_10301_UserVipInfo_Parser extends AbsProtocolParser<ProtocolData.Response_10301_UserVipInfo> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_10301_UserVipInfo t) {
		t.headFrameUrl = reader.readString();
		t.headImg = reader.readString();
		// The flag is true only when the value read is 1.
		t.isVipOrSvip = reader.readBool() == 1;
		t.nick = reader.readString();
		t.noVipRemark = reader.readString();
		t.svipEndDate = reader.readString();
		t.toVipUrl = reader.readString();
		t.vipEndDate = reader.readString();
	}
}
