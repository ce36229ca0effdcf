/*
 * Parses response 117: a list of MulityWMLInfo entries, a list of chapter entries, tip and format
 * strings, an auto-pay int, a pagination record from BaseNdData, then Md5 and Caption strings.
 * Each nested parser consumes its part of the stream before the next field is read.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.BaseNdData;
import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_117_Parser extends ResponseParser<ProtocolData.Response_117> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_117 response) {
		response.PandaMulityWMLInfoList = ProtocolParserFactory.createArrayParser(ProtocolData.MulityWMLInfo.class).parse(reader);
		response.Pandanotes = ProtocolParserFactory.createArrayParser(ProtocolData.Response_117_PandaChapterInfoForBinary.class).parse(reader);
		response.FreeTips = reader.readString();
		// AutoPayStatus is the only int among these scalars; bookismulity right after it is read
		// as a string.
		response.AutoPayStatus = reader.readInt();
		response.bookismulity = reader.readString();
		response.BuyMessageFormat = reader.readString();
		response.VipPromptStr = reader.readString();
		response.VipPromptLink = reader.readString();
		// PageInfo uses the Pagination type from BaseNdData rather than ProtocolData, but it is
		// read the same way through the factory, inline before Md5 and Caption.
		response.PageInfo = ProtocolParserFactory.createParser(BaseNdData.Pagination.class).parse(reader);
		response.Md5 = reader.readString();
		response.Caption = reader.readString();
	}
}
