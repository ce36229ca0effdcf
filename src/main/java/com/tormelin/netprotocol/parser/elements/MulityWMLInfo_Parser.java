/*
 * Builds a MulityWMLInfo purchase option from a NetReader stream. The one-argument parse creates
 * the object through ProtocolData and delegates to the filling overload. That overload reads
 * strings, coin amounts, button texts and flags in a fixed order that must match the wire layout.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.MulityWMLInfo;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParser;

public class MulityWMLInfo_Parser implements ProtocolParser<MulityWMLInfo> {

	@Override
	public MulityWMLInfo parse(NetReader reader) {
		MulityWMLInfo value = ProtocolData.getInstance().new MulityWMLInfo();
		parse(reader, value);
		return value;
	}

	@Override
	public void parse(NetReader reader, MulityWMLInfo value) {
		value.autoID = reader.readString();
		value.name = reader.readString();
		value.value = reader.readString();
		value.discount = reader.readString();
		value.href = reader.readString();
		value.coin = reader.readInt();
		value.origin_Coin = reader.readInt();
		value.subTitle = reader.readString();
		value.trackPosition = reader.readString();
		value.batchBuyStatus = reader.readInt(); 
		value.btnTextFirstLine = reader.readString();
		value.btnTextSecondText = reader.readString(); 
		value.chargeUrl = reader.readString();
		// isDefault becomes a boolean that is true only for 1, while isHot is kept as the raw int.
		value.isDefault = reader.readBool()==1;
		value.isHot = reader.readInt();
	}

}
