/*
 * Builds a LogItem from a NetReader stream: fixed-order scalar fields, then a counted list of
 * highlight strings, each bracketed by recordBegin and recordEnd. The one-argument parse creates
 * the object through ProtocolData and delegates to the two-argument one.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.HighLight;
import com.tormelin.netprotocol.ProtocolData.LogItem;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

import java.util.ArrayList;

public class LogItem_Parser implements ProtocolParser<LogItem> {

	@Override
	public LogItem parse(NetReader reader) {
		LogItem value = ProtocolData.getInstance().new LogItem();
		parse(reader, value);
		return value;
	}

	@Override
	public void parse(NetReader reader, LogItem value) {
		value.id = reader.readInt64();
		value.shopItemId = reader.readInt();
		value.name = reader.readString();
		value.remark = reader.readString();
		value.imgUrl = reader.readString();
		value.btnUrl = reader.readString();
		value.btnText = reader.readString();
		value.itemType = reader.readInt();
		
		// A new list replaces any earlier one, and a count of zero or less leaves it empty. add(i,
		// ...) appends because i equals the list size.
		value.remarkHighLight = new ArrayList<ProtocolData.HighLight>();
		int size = reader.readInt();
		for (int i = 0; i < size; i++) {
			HighLight highLight = ProtocolData.getInstance().new HighLight();			 
			reader.recordBegin();
			highLight.lIGHTS = reader.readString();
			reader.recordEnd();
			value.remarkHighLight.add(i, highLight);
		}
	}

}
