/*
 * Reads a reward task as three strings: the link first, then title and subtitle.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class VipRewardTask_Parser extends AbsProtocolParser<ProtocolData.VipRewardTask> {

	@Override
	public void parse(NetReader reader, ProtocolData.VipRewardTask t) {
		t.link = reader.readString();
		t.title = reader.readString();
		t.subTitle = reader.readString();
	}
}
