/*
 * Builds a JiFenTaskItem from a NetReader stream. A fresh instance from ProtocolData is handed to
 * the filling overload, which reads ids, texts, two flags, progress, action type and link in one
 * fixed order.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.JiFenTaskItem;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class JiFenTaskItem_Parser implements ProtocolParser<JiFenTaskItem> {

	@Override
	public JiFenTaskItem parse(NetReader reader) {
		JiFenTaskItem value = ProtocolData.getInstance().new JiFenTaskItem();
		parse(reader, value);
		return value;
	}

	@Override
	public void parse(NetReader reader, JiFenTaskItem value) {
		value.id = reader.readInt();
		value.name = reader.readString();
		value.description = reader.readString();
		value.imgUrl = reader.readString();
		// Both flags are true only when the read value is exactly 1.
		value.hasFinished = reader.readBool()==1;
		value.hasGetReward = reader.readBool()==1;
		value.progress = reader.readString();
		value.actionType = reader.readInt();
		value.link = reader.readString();
	}

}
