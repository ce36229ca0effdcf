/*
 * Builds a PortalItem_Style66 from a NetReader stream as a counted list of tags, each with a name,
 * link and two colour strings. The one-argument parse creates the object through ProtocolData and
 * fills it.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style66;
import com.tormelin.netprotocol.ProtocolData.Style66Item;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

import java.util.ArrayList;

public class PortalItem_Style66_Parser implements ProtocolParser<PortalItem_Style66> {

	@Override
	public PortalItem_Style66 parse(NetReader reader) {
		PortalItem_Style66 value = ProtocolData.getInstance().new PortalItem_Style66();
		parse(reader, value);
		return value;
	}

	@Override
	public void parse(NetReader reader, PortalItem_Style66 value) {
		// A count of zero or less leaves the new list empty. Each tag's four strings are wrapped
		// in recordBegin and recordEnd, and add(i, ...) appends because i equals the list size.
		value.list = new ArrayList<ProtocolData.Style66Item>();
		int size = reader.readInt();
		for (int i = 0; i < size; i++) {
			Style66Item tag = ProtocolData.getInstance().new Style66Item();			 
			reader.recordBegin();
			tag.tagName = reader.readString();
			tag.tagLink = reader.readString();
			tag.tagColor = reader.readString();
			tag.tagTextColor = reader.readString();
			reader.recordEnd();
			value.list.add(i, tag);
		}
	}

}
