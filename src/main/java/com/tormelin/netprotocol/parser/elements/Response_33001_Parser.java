/*
 * Fills Response_33001 from ten consecutive reads: three lists, two UserInfo1/VipRewardTask pairs,
 * a VipCateForm, a BookForm and a final int. The factory is asked for a parser by type, so only
 * the read position decides which field gets each result.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_33001_Parser extends ResponseParser<ProtocolData.Response_33001> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_33001 response) {
		response.iconTextItems = ProtocolParserFactory.createArrayParser(ProtocolData.IconTextItem.class).parse(reader);
		// IconTextItem is read twice in a row. The first list goes to iconTextItems and the second
		// to iconVipTextItems; swapping the assignments would swap the lists without any error.
		response.iconVipTextItems = ProtocolParserFactory.createArrayParser(ProtocolData.IconTextItem.class).parse(reader);
		response.banners = ProtocolParserFactory.createArrayParser(ProtocolData.VipBannerItem.class).parse(reader);
		response.uInfo = ProtocolParserFactory.createParser(ProtocolData.UserInfo1.class).parse(reader);
		response.rewardTask = ProtocolParserFactory.createParser(ProtocolData.VipRewardTask.class).parse(reader);
		// This second UserInfo1 and VipRewardTask pair keeps the same interleaved order as the
		// first pair: user info, then reward task.
		response.vipUInfo = ProtocolParserFactory.createParser(ProtocolData.UserInfo1.class).parse(reader);
		response.rewardTaskVip = ProtocolParserFactory.createParser(ProtocolData.VipRewardTask.class).parse(reader);
		response.cateForm = ProtocolParserFactory.createParser(ProtocolData.VipCateForm.class).parse(reader);
		response.bookListForm = ProtocolParserFactory.createParser(ProtocolData.BookForm.class).parse(reader);
		// showVipView is the only plain scalar in this response and the last read.
		response.showVipView = reader.readInt();
	}
}
