/*
 * Fills an Action_20018_Response from the reader in a fixed sequence of ints, booleans, strings
 * and nested objects. ResponseParser calls it only when the response carries data, and afterwards
 * sets the result state and error message.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;
import com.tormelin.netprotocol.parser.ResponseParser;

public class Action_20018_Response_Parser extends ResponseParser<ProtocolData.Action_20018_Response>{

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Action_20018_Response response) {
		response.money = reader.readInt();
		response.giftMoney = reader.readInt();
		response.need = reader.readInt();
		// readBool yields a number; only 1 maps to true and every other value maps to false.
		response.isMoneyEnough = reader.readBool() == 1;
		response.isDoubleGift = reader.readBool() == 1;
		response.hasBought = reader.readBool() == 1;
		response.downloadUrl = reader.readString();
		response.txtDownloadUrl = reader.readString();
		// Each nested object comes through the single-object wrapper, so it is null when its
		// leading int is zero or negative.
		response.admob = ProtocolParserFactory.createParser(ProtocolData.Response_20002_Admob.class).parse(reader);
		response.forAmountNotEnough=ProtocolParserFactory.createParser(ProtocolData.Response_20002_AmountNotEnough.class).parse(reader);
		response.message = reader.readString();
		response.isAdReadMode = reader.readBool() == 1;
		response.adReadMode = ProtocolParserFactory.createParser(ProtocolData.Response_20002_AdReadMode.class).parse(reader);
		response.pandaMulityWMLInfoList = ProtocolParserFactory.createArrayParser(ProtocolData.MulityWMLInfo.class).parse(reader);
		// Every read consumes the next value, so inserting or reordering a read shifts all the
		// fields after it.
		response.statues =  reader.readInt();
		response.prompt = reader.readString();
		response.speedDescription = reader.readString();
		response.speedDetailedDescription = reader.readString();
		response.lockType = reader.readInt();
		response.exclusivelyGiftResponse = ProtocolParserFactory.createParser(ProtocolData.ChapterExclusivelyGiftResponse.class).parse(reader);
		response.admobAdNew = ProtocolParserFactory.createParser(ProtocolData.AdmobAdDto20018.class).parse(reader);
	}
}
