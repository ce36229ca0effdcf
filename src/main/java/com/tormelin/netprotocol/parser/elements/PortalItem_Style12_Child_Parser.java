/*
 * Fills a ProtocolData.PortalItem_Style12_Child with an int rewardImgType followed by the caption
 * and getCoinCount strings; getCoinCount stays a string rather than a number.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class PortalItem_Style12_Child_Parser extends AbsProtocolParser<ProtocolData.PortalItem_Style12_Child> {

	@Override
	public void parse(NetReader reader, ProtocolData.PortalItem_Style12_Child t) {
		t.rewardImgType = reader.readInt();
		t.caption = reader.readString();
		t.getCoinCount = reader.readString();
	}
}
