/*
 * Reads Response_3603 as seven fields: six strings with a single int, platform, between pagePath
 * and remark. The fields follow the alphabetical order of their names.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_3603_Parser extends ResponseParser<ProtocolData.Response_3603> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_3603 response) {
		response.appId = reader.readString();
		response.mobile_short_url = reader.readString();
		response.mobile_url = reader.readString();
		response.pagePath = reader.readString();
		response.platform = reader.readInt();
		response.remark = reader.readString();
		response.schema_url = reader.readString();
	}
}
