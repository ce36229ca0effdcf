/*
 * Parser for the reward notice item that reads nothing: parse leaves the record as it is and takes
 * no value from the reader.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class RewardNoticeItem_Parser extends AbsProtocolParser<ProtocolData.RewardNoticeItem> {

	@Override
	public void parse(NetReader reader, ProtocolData.RewardNoticeItem t) {

	}
}
