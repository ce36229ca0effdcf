/*
 * Fills a caller-supplied ThirdPayInfo with seven fields read in order from a NetReader; only the
 * field-filling parse is defined here, on top of AbsProtocolParser.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData.ThirdPayInfo;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class ThirdPayInfo_Parser extends AbsProtocolParser<ThirdPayInfo> {

	@Override
	public void parse(NetReader nr, ThirdPayInfo item) {
		item.imgUrl = nr.readString();
		item.pmId = nr.readString();
		item.code = nr.readInt();
		// minMoney is read with readFloat and sits in the stream between the int code and the tip
		// string.
		item.minMoney = nr.readFloat();
		item.tip = nr.readString();
		item.imgUrlBlack = nr.readString();
		item.thirdPaymentUrl = nr.readString();
	}

}
