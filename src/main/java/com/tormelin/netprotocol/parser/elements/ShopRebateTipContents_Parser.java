/*
 * Reads one rebate tip: a question string, then a list of answers, each answer a record read by an
 * array parser for its class.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class ShopRebateTipContents_Parser extends AbsProtocolParser<ProtocolData.ShopRebateTipContents> {

	@Override
	public void parse(NetReader reader, ProtocolData.ShopRebateTipContents t) {
		t.question = reader.readString();
		t.anwser = ProtocolParserFactory.createArrayParser(ProtocolData.AnwserClass.class).parse(reader);
	}
}
