/*
 * Fills a BuyResponse with download links, voice data, balances, nested ad and shortage objects,
 * and status text. ResponseParser runs it only for a result it accepts whose leading int is
 * positive.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;
import com.tormelin.netprotocol.parser.ResponseParser;

public class BuyResponse_Parser extends ResponseParser<ProtocolData.BuyResponse>{

	@Override
	public void parseResponse(NetReader reader, ProtocolData.BuyResponse response) {
		response.downloadUrl = reader.readString();
		response.txtDownloadUrl = reader.readString();
		response.type = reader.readInt();
		response.voiceDownloadUrl= reader.readString();
		response.voiceLength = reader.readInt() ;
		response.imgUrl = reader.readString();
		response.linkUrl = reader.readString();
		response.money = reader.readInt();
		response.giftMoney = reader.readInt();
		response.need  = reader.readInt();
		// Nested objects use the single-object wrapper and come back null when their presence int
		// is not positive; the factory caches these parsers after the first lookup.
		response.admob = ProtocolParserFactory.createParser(ProtocolData.Response_20002_Admob.class).parse(reader);
		response.forAmountNotEnough=ProtocolParserFactory.createParser(ProtocolData.Response_20002_AmountNotEnough.class).parse(reader);
		response.isAdReadMode = reader.readBool() == 1;
		response.adReadMode = ProtocolParserFactory.createParser(ProtocolData.Response_20002_AdReadMode.class).parse(reader);
		response.pandaMulityWMLInfoList = ProtocolParserFactory.createArrayParser(ProtocolData.MulityWMLInfo.class).parse(reader);
		response.statues =  reader.readInt();
		response.prompt = reader.readString();
		response.message = reader.readString();
		response.speedDescription = reader.readString();
		response.speedDetailedDescription = reader.readString();
		response.lockType = reader.readInt();
		// The order here differs from Action_20018_Response_Parser: message follows prompt, and no
		// exclusive gift object comes before admobAdNew.
		response.admobAdNew = ProtocolParserFactory.createParser(ProtocolData.AdmobAdDto20018.class).parse(reader);
	}
	
}
