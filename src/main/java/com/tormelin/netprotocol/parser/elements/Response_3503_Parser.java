/*
 * Fills a Response_3503 by reading its fields from a NetReader in one fixed sequence. The sequence
 * is six scalar fields, then count-prefixed lists of banners, shop items, task items, daily gains,
 * an optional sign record, date entries and games. After those come ad entries, two image strings,
 * a VIP flag, base tasks and a head frame URL. The stream carries no field names, so every read
 * must match the sender's order, and moving or dropping one read shifts all later values.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.ProtocolData.AdmobInfo;
import com.tormelin.netprotocol.ProtocolData.Banner;
import com.tormelin.netprotocol.ProtocolData.DateInfo;
import com.tormelin.netprotocol.ProtocolData.JiFenShopItem;
import com.tormelin.netprotocol.ProtocolData.JiFenTaskItem;
import com.tormelin.netprotocol.ProtocolData.Response_3503;
import com.tormelin.netprotocol.ProtocolData.SignInfo;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;
import com.tormelin.netprotocol.parser.ResponseParser;

import java.util.ArrayList;

public class Response_3503_Parser extends ResponseParser<Response_3503> {
	@Override
	public void parseResponse(NetReader nr, Response_3503 gd) {
		gd.nick = nr.readString();
		gd.headUrl = nr.readString();
		gd.myJiFen = nr.readInt();
		gd.expLv = nr.readInt();
		gd.vipLv = nr.readInt();
		gd.signDays = nr.readInt();
		// banners
		gd.banners = new ArrayList<Banner>();
		// Each hand-read list is preceded by an int count; a count of 0 or a negative count runs
		// no iterations and leaves an empty list.
		int bannerCount = nr.readInt();
		for (int i = 0; i < bannerCount; i++) {
			Banner banner = ProtocolData.getInstance().new Banner();
			
			// Each record's reads sit between recordBegin and recordEnd, and the five reads inside
			// follow the record's wire order.
			nr.recordBegin();
			
			banner.id = nr.readInt64();
			banner.name = nr.readString();
			banner.href = nr.readString();
			banner.imgUrl = nr.readString();
			banner.webUrl = nr.readString();
			
			nr.recordEnd();
			
			// Index i always equals the list's current size here, so add(i, ...) appends; for
			// example, the third banner goes in at index 2.
			gd.banners.add(i, banner);
		}
		// shopItems
		gd.shopItems = ProtocolParserFactory.createArrayParser(JiFenShopItem.class).parse(nr);
		// taskItems
		gd.taskItems = ProtocolParserFactory.createArrayParser(JiFenTaskItem.class).parse(nr);
		// dayGain
		gd.dayGain = new ArrayList<Integer>();
		int dayGainCount = nr.readInt();
		for (int i = 0; i < dayGainCount; i++) {
			gd.dayGain.add(i, nr.readInt());
		}
		// signInfo
		int signInfoNum = nr.readInt();
		// Any positive count reads exactly one SignInfo record; a count of 0 or less reads nothing
		// and leaves gd.signInfo as it was before the call.
		if (signInfoNum > 0) {
			SignInfo signInfo = ProtocolData.getInstance().new SignInfo();
			gd.signInfo = signInfo;
			
			nr.recordBegin();
			
			signInfo.gain = nr.readInt();
			signInfo.exGain = nr.readInt();
			signInfo.gainGift = nr.readInt();
			signInfo.gainReward = nr.readInt();
			signInfo.admobID = nr.readString();
			signInfo.remainAdTime = nr.readInt();
			
			nr.recordEnd();
		}
		// dateInfos
		gd.dateInfos = new ArrayList<DateInfo>();
		int dateInfoCount = nr.readInt();
		for (int i = 0; i < dateInfoCount; i++) {
			DateInfo dateInfo = ProtocolData.getInstance().new DateInfo();
			
			nr.recordBegin();
			
			dateInfo.date = nr.readString();
			dateInfo.stat = nr.readInt();
			dateInfo.jiFenNum = nr.readInt();
			// readBool returns a number; only 1 maps to true, so 0 or any other value becomes
			// false.
			dateInfo.isToday = nr.readBool() == 1 ? true : false;
			dateInfo.hasLottery = nr.readBool() == 1 ? true : false;
			
			nr.recordEnd();
			
			gd.dateInfos.add(i, dateInfo);
		}
		// games
		gd.games = new ArrayList<Banner>();
		int gameCount = nr.readInt();
		for (int i = 0; i < gameCount; i++) {
			// Games reuse the Banner type and read the same five fields in the same order as
			// banners.
			Banner game = ProtocolData.getInstance().new Banner();
			
			nr.recordBegin();
			
			game.id = nr.readInt64();
			game.name = nr.readString();
			game.href = nr.readString();
			game.imgUrl = nr.readString();
			game.webUrl = nr.readString();
			
			nr.recordEnd();
			
			gd.games.add(i, game);
		}
		// admobInfos
		gd.admobInfos = ProtocolParserFactory.createArrayParser(AdmobInfo.class).parse(nr);
		
		gd.expImg = nr.readString();
		gd.vipImg = nr.readString();
		
		// isVip
		gd.isVip = nr.readBool() == 1 ? true : false;

		// Task items appear twice in the stream; this second array is read with the same
		// JiFenTaskItem parser as taskItems.
		gd.baseTaskItems = ProtocolParserFactory.createArrayParser(JiFenTaskItem.class).parse(nr);
		// headFrameUrl
		gd.headFrameUrl = nr.readString();
	}
}
