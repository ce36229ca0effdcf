/*
 * Builds a PortalItem_Style81 from a NetReader stream: a nested list of book reward entries
 * followed by a detail url. The one-argument parse creates the object through ProtocolData and
 * fills it.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.BookUserReward;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style81;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class PortalItem_Style81_Parser implements ProtocolParser<PortalItem_Style81> {

	@Override
	public PortalItem_Style81 parse(NetReader reader) {
		PortalItem_Style81 value = ProtocolData.getInstance().new PortalItem_Style81();
		parse(reader, value);
		return value;
	}

	@Override
	public void parse(NetReader reader, PortalItem_Style81 value) {
		value.bookUserRewardInfo = ProtocolParserFactory.createArrayParser(BookUserReward.class).parse(reader);
		// detailUrl follows the reward list, so it is read only after the array parser has
		// consumed every reward entry.
		value.detailUrl= reader.readString();
	}

}
