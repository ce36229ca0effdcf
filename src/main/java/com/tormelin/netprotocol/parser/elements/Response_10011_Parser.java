/*
 * Parses the large 10011 configuration response: a long fixed sequence of URL and setting strings,
 * a nested QuickRecharge record, a run of limit ints, two flags, and two trailing lists. Every
 * field is read strictly in turn, so the reader's position after each call is the start of the
 * next field. A single extra or missing read shifts everything after it and corrupts the rest of
 * the response.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_10011_Parser extends ResponseParser<ProtocolData.Response_10011> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_10011 response) {
		response.actionID = reader.readString();
		response.applicationID = reader.readString();
		response.nextUpdateTimeSpan = reader.readInt();
		response.initRecommandUrl = reader.readString();
		response.searchUrl = reader.readString();
		response.detailUrl = reader.readString();
		response.signTime = reader.readString();
		response.signMsg = reader.readString();
		response.fetchUrl = reader.readString();
		response.pandaAndroidPushUrl = reader.readString();
		response.pandaIphonePushListUrl = reader.readString();
		response.pandaIphonePushActionUrl = reader.readString();
		response.cartoonIndexUrl = reader.readString();
		response.novelIndexUrl = reader.readString();
		response.eBookIndexUrl = reader.readString();
		response.eZineIndexUrl = reader.readString();
		response.pandaIndexUrl = reader.readString();
		response.pandaInitAdvUrl = reader.readString();
		// The QuickRecharge record is read inline between pandaInitAdvUrl and addToShelfNum. Its
		// three strings must be consumed before the run of ints begins.
		response.quickRecharge = ProtocolParserFactory.createParser(ProtocolData.QuickRecharge.class).parse(reader);
		// Ten ints follow in a row, from addToShelfNum through isAutoPandaMulityWML.
		// isAutoPandaMulityWML stays a raw int and is not turned into a boolean.
		response.addToShelfNum = reader.readInt();
		response.commentMaxLength = reader.readInt();
		response.notesCommentMaxLength = reader.readInt();
		response.monthTicketCommentMaxLength = reader.readInt();
		response.rewardCommentMaxLength = reader.readInt();
		response.userMessageContentMaxLength = reader.readInt();
		response.rewardCoinMin = reader.readInt();
		response.ActionSpeedRecordNum = reader.readInt();
		response.clientFrameType = reader.readInt();
		response.isAutoPandaMulityWML = reader.readInt();
		response.pandaMulityWMLAutoUrl = reader.readString();
		response.pandaMulityWMLListUrl = reader.readString();
		response.pandaMulityWMLUrl = reader.readString();
		response.pandaMulityWMLAutoActionUrl = reader.readString();
		response.pandaPYHNewSectionUrl = reader.readString();
		response.pandaPYHUpdateCoUrl = reader.readString();
		// readBool yields a number here, and comparing it with 1 makes only that value true. Any
		// other value, such as 0 or 2, becomes false.
		response.ShowPayTM = reader.readBool() == 1;
		response.readerHeroScoreUrl = reader.readString();
		response.rabbitMQUrl = reader.readString();
		// showGame uses the same rule: it is true only when the value read equals 1.
		response.showGame = reader.readBool() == 1;
		response.pandaPYHUrl = reader.readString();
		response.clientReadCommentUrl = reader.readString();
		response.zeroListUrl = reader.readString();
		response.overrideHosts = reader.readString();
		response.coinShopTitle = reader.readString();
		// The two lists close the response: ClientFrame entries first, then CpGameInfo entries,
		// each read by its own factory array parser.
		response.clientFrame = ProtocolParserFactory.createArrayParser(ProtocolData.ClientFrame.class).parse(reader);
		response.cpGameMap = ProtocolParserFactory.createArrayParser(ProtocolData.CpGameInfo.class).parse(reader);
	}
}
