/*
 * Builds a PortalItem_Style67 from a NetReader stream; its only field is one integer, lineType.
 * The one-argument parse creates the object through ProtocolData and delegates to the filling
 * overload.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.PortalItem_Style67;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class PortalItem_Style67_Parser implements ProtocolParser<PortalItem_Style67> {

	@Override
	public PortalItem_Style67 parse(NetReader reader) {
		PortalItem_Style67 value = ProtocolData.getInstance().new PortalItem_Style67();
		parse(reader, value);
		return value;
	}

	@Override
	public void parse(NetReader reader, PortalItem_Style67 value) {
		value.lineType = reader.readInt();
	}

}
