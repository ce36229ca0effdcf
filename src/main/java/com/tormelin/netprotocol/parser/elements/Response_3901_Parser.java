/*
 * Reads Response_3901 as three single records of distinct types (NoviceWelfareFirst,
 * NoviceWelfareSecond and NoviceWelfareThird), each through its own factory parser, then the
 * ruleUrl string. The order is fixed because each parser resumes where the previous one stopped.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3901_Parser extends ResponseParser<ProtocolData.Response_3901> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_3901 response) {
		response.noviceFirstInfo = ProtocolParserFactory.createParser(ProtocolData.NoviceWelfareFirst.class).parse(reader);
		response.noviceSecondInfo = ProtocolParserFactory.createParser(ProtocolData.NoviceWelfareSecond.class).parse(reader);
		response.noviceThirdInfo = ProtocolParserFactory.createParser(ProtocolData.NoviceWelfareThird.class).parse(reader);
		response.ruleUrl = reader.readString();
	}
}
