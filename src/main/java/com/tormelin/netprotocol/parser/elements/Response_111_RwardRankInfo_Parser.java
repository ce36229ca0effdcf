/*
 * Reads one rank entry of response 111, which holds only a head image string. The RwardRankInfo
 * list in response 111 is made up of these single-string records.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.AbsProtocolParser;

public class Response_111_RwardRankInfo_Parser extends AbsProtocolParser<ProtocolData.Response_111_RwardRankInfo> {

	@Override
	public void parse(NetReader reader, ProtocolData.Response_111_RwardRankInfo t) {
		t.HeadImg = reader.readString();
	}
}
