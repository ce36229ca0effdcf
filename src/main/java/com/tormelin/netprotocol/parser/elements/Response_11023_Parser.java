/*
 * Parses response 11023: name and package name strings, a play flag that is true only when the
 * value read is 1, then a download URL.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Response_11023_Parser extends ResponseParser<ProtocolData.Response_11023> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_11023 response) {
		response.Name = reader.readString();
		response.PackageName = reader.readString();
		response.IsPlay = reader.readBool() == 1;
		response.DownloadUrl = reader.readString();
	}
}
