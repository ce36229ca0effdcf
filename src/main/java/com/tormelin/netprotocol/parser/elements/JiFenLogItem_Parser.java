/*
 * Builds a JiFenLogItem from a NetReader stream. parse(reader) makes a new instance through
 * ProtocolData and fills it with the two-argument parse, which reads a title string, a date-time
 * string and an integer gain in that fixed order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.JiFenLogItem;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class JiFenLogItem_Parser implements ProtocolParser<JiFenLogItem> {

	@Override
	public JiFenLogItem parse(NetReader reader) {
		JiFenLogItem value = ProtocolData.getInstance().new JiFenLogItem();
		parse(reader, value);
		return value;
	}

	@Override
	public void parse(NetReader reader, JiFenLogItem value) {
		value.logTitle = reader.readString();
		value.dateTimeStr = reader.readString();
		value.gainNum = reader.readInt();
	}

}
