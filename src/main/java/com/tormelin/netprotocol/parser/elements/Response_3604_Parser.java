/*
 * Reads Response_3604 as eighteen fields: three strings, four single records, five lists and six
 * flags. They are read in the alphabetical order of the field names, and every factory parser
 * continues from the shared reader position.
 */
package com.tormelin.netprotocol.parser.elements;

import com.tormelin.netprotocol.ProtocolData;
import com.tormelin.netprotocol.netreader.NetReader;
import com.tormelin.netprotocol.parser.ResponseParser;
import com.tormelin.netprotocol.parser.ProtocolParserFactory;

public class Response_3604_Parser extends ResponseParser<ProtocolData.Response_3604> {

	@Override
	public void parseResponse(NetReader reader, ProtocolData.Response_3604 response) {
		response.activeBackgroundColor = reader.readString();
		response.activeBannerInfo = ProtocolParserFactory.createParser(ProtocolData.ActiveBanner.class).parse(reader);
		response.activeRecommendInfo = ProtocolParserFactory.createParser(ProtocolData.ActiveRecommend.class).parse(reader);
		response.backgroundColor = reader.readString();
		response.banners = ProtocolParserFactory.createArrayParser(ProtocolData.ShopBanner.class).parse(reader);
		response.categorys = ProtocolParserFactory.createArrayParser(ProtocolData.Category.class).parse(reader);
		// ShopBanner is the element type of three lists (banners, circularColumn and
		// defaultMiddleBanner), so only their read position decides which field gets which list.
		response.circularColumn = ProtocolParserFactory.createArrayParser(ProtocolData.ShopBanner.class).parse(reader);
		response.defaultMiddleBanner = ProtocolParserFactory.createArrayParser(ProtocolData.ShopBanner.class).parse(reader);
		response.defaultTip = ProtocolParserFactory.createParser(ProtocolData.Tip.class).parse(reader);
		// The six flags are read back to back, and each is true only when readBool returns exactly
		// 1.
		response.isNewUser = reader.readBool() == 1;
		response.isShowBanner = reader.readBool() == 1;
		response.isShowCategory = reader.readBool() == 1;
		response.isShowRebate = reader.readBool() == 1;
		response.isShowSearch = reader.readBool() == 1;
		response.isShowTip = reader.readBool() == 1;
		response.searchTip = reader.readString();
		response.shopGoodsModels = ProtocolParserFactory.createArrayParser(ProtocolData.ShopGoodsModel.class).parse(reader);
		// The nested ShopVip record is the final read.
		response.shopVipInfo = ProtocolParserFactory.createParser(ProtocolData.ShopVip.class).parse(reader);
	}
}
