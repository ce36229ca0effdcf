/*
 * Reads a question and its answer as two strings; unlike ShopRebateTipContents_Parser, the answer
 * here is one string, not a list.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ShopTipContent_Parser extends AbsProtocolParser<ProtocolData.ShopTipContent> {

	@Override
	public void parse(NetReader reader, ProtocolData.ShopTipContent t) {
		t.question = reader.readString();
		t.anwser = reader.readString();
	}
}
