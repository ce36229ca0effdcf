/*
 * Reads an AdmobInfo in wire order: two int type codes, then the ad id string, then a float ratio.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class AdmobInfo_Parser extends AbsProtocolParser<ProtocolData.AdmobInfo> {

	@Override
	public void parse(NetReader reader, ProtocolData.AdmobInfo t) {
		t.adType = reader.readInt();
		t.adSdkType = reader.readInt();
		t.adId = reader.readString();
		t.ratio = reader.readFloat();
	}
}
