/*
 * Fills a ProtocolData.NoviceWelfareFirst from eight consecutive values.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class NoviceWelfareFirst_Parser extends AbsProtocolParser<ProtocolData.NoviceWelfareFirst> {

	@Override
	public void parse(NetReader reader, ProtocolData.NoviceWelfareFirst t) {
		t.title = reader.readString();
		t.greetings = reader.readString();
		t.giftName = reader.readString();
		// The remaining time arrives twice, as an int in surplusTime and as text in
		// surplusTimeStr, and the two are not checked against each other.
		t.surplusTime = reader.readInt();
		t.surplusTimeStr = reader.readString();
		// isGet is true only for a readBool result of exactly 1.
		t.isGet = reader.readBool() == 1;
		t.surplusTitle = reader.readString();
		t.getBtnName = reader.readString();
	}
}
