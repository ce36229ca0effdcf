/*
 * Reads the quick-recharge settings nested in response 10011 as three strings: Chl, LeastMoney and
 * DefaultMoney. The money amounts are kept as text rather than parsed into numbers.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class QuickRecharge_Parser extends AbsProtocolParser<ProtocolData.QuickRecharge> {

	@Override
	public void parse(NetReader reader, ProtocolData.QuickRecharge t) {
		t.Chl = reader.readString();
		t.LeastMoney = reader.readString();
		t.DefaultMoney = reader.readString();
	}
}
